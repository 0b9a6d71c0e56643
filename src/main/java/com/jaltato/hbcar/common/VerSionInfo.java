/*
 * Groups int codes for UI variants and news categories, plus a default version string. Fields of
 * an interface are implicitly public static final.
 */
package com.jaltato.hbcar.common;

public interface VerSionInfo {
    public interface UI_TYPE {
        int default_ui = 0;
        int xinri_ui = 1;
        int xiaoniao_ui = 2;
        int xindazhou_ui = 3;
        int sanya_ui = 4;
        int xinweidongli_ui = 5;
    }

    public interface NEWS_TYPE {
        int bt_news = 0;
        int cat1_bt_news = 1;
        int alarm_news = 2;
        int wifi_bt_news = 3;
    }

    public final static String Default_T_VERSION = "default";

}
