package com.bytedance.tiktok.game.share.impl.internal;

public enum ShareContentType {
    VIDEO,
    IMAGE
}
