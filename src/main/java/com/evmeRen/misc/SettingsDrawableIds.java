/*
 * Holds four int resource ids as static final fields; the two set in the static block are not
 * compile-time constants.
 */
package com.evmeRen.misc;

public final class SettingsDrawableIds {
    
    public final static int set_dark_bg = 2130837532;
    public final static int set_light_bg = 2130837533;
    public final static int set_line_dark;
    public final static int set_line_light;
    
    static {
        set_line_dark = 2130837534;
        set_line_light = 2130837535;
    }
    
}
