/*
 * Alias table that gives each R.drawable resource an int constant of the same name, so code can
 * refer to drawables through this class. Each field just copies the matching R.drawable value, so
 * renaming or removing a drawable means changing the entry here as well. The entries are in
 * alphabetical order by name.
 */
package com.evmeRen.superlight;

/**
 * Holds static fields only; it has no methods, and no code here creates instances of it.
 */
public final class DrawableIds {
    public static final int arrow = R.drawable.arrow;
    public static final int battery_icon = R.drawable.battery_icon;
    public static final int bg = R.drawable.bg;
    public static final int brightness_icon = R.drawable.brightness_icon;
    /**
     * but_not and but_not_bg are separate resources, so each needs its own entry.
     */
    public static final int but_not = R.drawable.but_not;
    public static final int but_not_bg = R.drawable.but_not_bg;
    public static final int but_settings = R.drawable.but_settings;
    public static final int but_white = R.drawable.but_white;
    public static final int but_white_active = R.drawable.but_white_active;
    public static final int c_icon = R.drawable.c_icon;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int led_icon = R.drawable.led_icon;
    /**
     * The five list_bg constants each refer to their own drawable; this table does not group them
     * or link them in any way.
     */
    public static final int list_bg = R.drawable.list_bg;
    public static final int list_bg_focused = R.drawable.list_bg_focused;
    public static final int list_bg_item = R.drawable.list_bg_item;
    public static final int list_bg_none = R.drawable.list_bg_none;
    public static final int list_bg_pressed = R.drawable.list_bg_pressed;
    public static final int mc_icon = R.drawable.mc_icon;
    public static final int more_icon = R.drawable.more_icon;
    /**
     * The four not_bat_bg constants are separate ids, and the choice between them is made by the
     * code that reads this table.
     */
    public static final int not_bat_bg = R.drawable.not_bat_bg;
    public static final int not_bat_bg_crit = R.drawable.not_bat_bg_crit;
    public static final int not_bat_bg_ok = R.drawable.not_bat_bg_ok;
    public static final int not_bat_bg_warn = R.drawable.not_bat_bg_warn;
    public static final int not_empty = R.drawable.not_empty;
    /**
     * Three notification drawables with three separate ids; nothing in this class picks one
     * according to platform level.
     */
    public static final int notification = R.drawable.notification;
    public static final int notification_gingerbread = R.drawable.notification_gingerbread;
    public static final int notification_honeycomb = R.drawable.notification_honeycomb;
    public static final int screen_icon = R.drawable.screen_icon;
    public static final int set_dark_bg = R.drawable.set_dark_bg;
    public static final int set_light_bg = R.drawable.set_light_bg;
    public static final int set_line_dark = R.drawable.set_line_dark;
    public static final int set_line_light = R.drawable.set_line_light;
    public static final int share_icon = R.drawable.share_icon;
    public static final int sl_icon = R.drawable.sl_icon;
    public static final int timer_icon = R.drawable.timer_icon;
    public static final int tut = R.drawable.tut;
    public static final int wall_bg = R.drawable.wall_bg;
    public static final int wall_thumb = R.drawable.wall_thumb;
    /**
     * The widget_bg constants, like all the others, only mirror R.drawable and hold no logic.
     */
    public static final int widget_bg = R.drawable.widget_bg;
    public static final int widget_bg_focused = R.drawable.widget_bg_focused;
    public static final int widget_bg_pressed = R.drawable.widget_bg_pressed;
}
