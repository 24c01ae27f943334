package com.fenvitix.friend;

/** VK's answer to a photo upload, which photos.saveWallPhoto takes back. */
class VKFileUploadInfo {
    final String server;
    final String photo;
    final String hash;

    VKFileUploadInfo(String server, String photo, String hash) {
        this.server = server;
        this.photo = photo;
        this.hash = hash;
    }
}
