package com.fenvitix.friend;

/** A saved wall photo; getAttachment names it for wall.post: "photo<owner>_<id>". */
class VKSaveInfo {
    final int id;
    final int albumId;
    final int ownerId;

    VKSaveInfo(int id, int albumId, int ownerId) {
        this.id = id;
        this.albumId = albumId;
        this.ownerId = ownerId;
    }

    String getAttachment() {
        return "photo" + ownerId + "_" + id;
    }
}
