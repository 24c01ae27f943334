package com.bytedance.tiktok.game.share.impl;

public final class R {

  private R() {
  }


  public static final class xml {
    public static int tiktok_share_file_paths = 2131886098;
    private xml() {
    }
  }
}
