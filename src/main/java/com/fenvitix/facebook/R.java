package com.fenvitix.facebook;

public final class R {
  private R() {}

  public static final class xml {

    public static int reels_share_paths = 0x7f12000e;

    private xml() {}
  }
}
