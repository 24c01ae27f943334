package com.bytedance.tiktok.game.common;

public final class R {

  private R() {
  }
}
