package com.fenvitix.friend;

/** VK's answer to photos.getWallUploadServer: where a wall photo is uploaded. */
class VKServerUploadInfo {
    final String uploadUrl;
    final int albumId;
    final int userId;

    VKServerUploadInfo(String uploadUrl, int albumId, int userId) {
        this.uploadUrl = uploadUrl;
        this.albumId = albumId;
        this.userId = userId;
    }
}
