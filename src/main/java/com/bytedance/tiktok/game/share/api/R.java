package com.bytedance.tiktok.game.share.api;

public final class R {

  private R() {
  }
}
