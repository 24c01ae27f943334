package com.fenvitix.twitter;

public final class R {
  private R() {}

  public static final class color {
    public static int transparent = 0x7f060100;

    public static int twitter_bg_action_bar = 0x7f060101;

    public static int twitter_bg_gray = 0x7f060102;

    public static int twitter_bg_green = 0x7f060103;

    public static int twitter_bg_line = 0x7f060104;

    public static int twitter_text_color_gray = 0x7f060105;

    public static int twitter_text_color_title = 0x7f060106;

    private color() {}
  }

  public static final class dimen {
    public static int twitter_height_line = 0x7f07011f;

    public static int twitter_height_progress = 0x7f070120;

    public static int twitter_height_title = 0x7f070121;

    public static int twitter_height_zero = 0x7f070122;

    public static int twitter_padding_small = 0x7f070123;

    public static int twitter_text_size_large = 0x7f070124;

    public static int twitter_text_size_normal = 0x7f070125;

    private dimen() {}
  }

  public static final class drawable {
    public static int com_fenvitix_twitterweb_bg_back = 0x7f08008a;

    public static int com_fenvitix_twitterweb_bg_close = 0x7f08008b;

    public static int com_fenvitix_twitterweb_icon_back_normal = 0x7f08008c;

    public static int com_fenvitix_twitterweb_icon_back_pressed = 0x7f08008d;

    public static int com_fenvitix_twitterweb_icon_close_normal = 0x7f08008e;

    public static int com_fenvitix_twitterweb_icon_close_pressed = 0x7f08008f;

    private drawable() {}
  }

  public static final class id {
    public static int twitter_bar_progress = 0x7f090256;

    public static int twitter_btn_back = 0x7f090257;

    public static int twitter_btn_close = 0x7f090258;

    public static int twitter_tv_title = 0x7f090259;

    public static int twitter_web_view_layout = 0x7f09025a;

    private id() {}
  }

  public static final class layout {
    public static int activity_twitter_web = 0x7f0c001f;

    private layout() {}
  }

  public static final class string {
    public static int twitter_action_back = 0x7f0f0168;

    public static int twitter_action_close = 0x7f0f0169;

    public static int twitter_action_title = 0x7f0f016a;

    private string() {}
  }

  public static final class style {
    public static int TwitterTheme = 0x7f1001ab;

    public static int twitter_action_button = 0x7f10023e;

    public static int twitter_action_container = 0x7f10023f;

    public static int twitter_action_title = 0x7f100240;

    public static int twitter_container = 0x7f100241;

    public static int twitter_line = 0x7f100242;

    public static int twitter_progress_bar = 0x7f100243;

    private style() {}
  }

  public static final class xml {
    public static int intl_twitter_share_storage = 0x7f12000a;

    private xml() {}
  }
}
