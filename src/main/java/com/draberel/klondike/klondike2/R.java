package com.draberel.klondike.klondike2;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f001b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0002;
    public static final int ic_launcher2 = 0x7f0d0003;
    public static final int ic_launcher_round = 0x7f0d0005;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_background = 0x7f0700b5;
    public static final int ic_launcher_foreground = 0x7f0700b6;
  }

  public static final class color {
    private color() {}

    public static final int colorAccent = 0x7f05002f;
    public static final int colorPrimary = 0x7f050030;
    public static final int colorPrimaryDark = 0x7f050031;
  }
}
