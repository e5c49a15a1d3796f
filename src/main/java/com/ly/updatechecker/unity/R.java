package com.ly.updatechecker.unity;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f001b;
    public static final int reward_btn = 0x7f0f00cf;
    public static final int reward_content = 0x7f0f00d0;
    public static final int reward_title = 0x7f0f00d1;
    public static final int update_dialog_cancel = 0x7f0f00db;
    public static final int update_dialog_content_1 = 0x7f0f00dc;
    public static final int update_dialog_content_2 = 0x7f0f00dd;
    public static final int update_dialog_content_3 = 0x7f0f00de;
    public static final int update_dialog_quit = 0x7f0f00df;
    public static final int update_dialog_title_1 = 0x7f0f00e0;
    public static final int update_dialog_title_2 = 0x7f0f00e1;
    public static final int update_dialog_title_3 = 0x7f0f00e2;
    public static final int update_dialog_update = 0x7f0f00e3;
  }
}
