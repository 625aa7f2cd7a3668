/*
 * Makes start/end layout work on both old and new platforms. From API 17, RelativeLayout rule
 * constants and start/end methods are used; below it, left/right equivalents are. Each public
 * helper calls initRelativeMethods first, which looks up every relative method once in a single
 * try block. A method that was not found, or a call that throws, falls back to the left/right API
 * or does nothing. isRtl follows its own lookup-once flag.
 */
package com.evmeRen.helper;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Locale;

public final class ViewCompat {
    /**
     * JELLY_BEAN_MR1 is API 17. This is computed once when the class loads, and it decides both
     * the rule constants and whether any reflective lookup is tried.
     */
    private static final boolean isRtlSupported = AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    // RelativeLayout rules, in their start/end form where the platform supports it
    public static final int ALIGN_PARENT_END = isRtlSupported ? RelativeLayout.ALIGN_PARENT_END
            : RelativeLayout.ALIGN_PARENT_RIGHT;

    /**
     * Below API 17, start maps to left and end maps to right, which is correct only for
     * left-to-right layouts.
     */
    public static final int ALIGN_PARENT_START = isRtlSupported ? RelativeLayout.ALIGN_PARENT_START
            : RelativeLayout.ALIGN_PARENT_LEFT;

    public static final int START_OF = isRtlSupported ? RelativeLayout.START_OF
            : RelativeLayout.LEFT_OF;

    public static final int END_OF = isRtlSupported ? RelativeLayout.END_OF
            : RelativeLayout.RIGHT_OF;

    /**
     * Guards the single lookup of TextUtils.getLayoutDirectionFromLocale used by isRtl.
     */
    private static boolean layoutDirectionChecked;
    private static Method getLayoutDirectionFromLocale;

    /**
     * One flag covers every Method below, and all of them are filled by initRelativeMethods.
     */
    private static boolean relativeMethodsChecked;
    private static Method getMarginStart;
    private static Method getMarginEnd;
    private static Method setMarginStart;
    private static Method setMarginEnd;
    private static Method setPaddingRelative;
    private static Method setTextAlignment;
    private static Method setTextDirection;

    private static Method getPaddingStart;
    private static Method getPaddingEnd;

    private static Method getCompoundDrawablesRelative;
    private static Method setCompoundDrawablesRelative;
    private static Method setCompoundDrawablesRelativeWithIntrinsicBounds;

    /*
     * Text Direction, Locale
     */

    public static boolean isRtl() {
        // The default locale is read on each call, so a locale change is picked up even though the
        // Method is cached. The result is false below API 17, when the lookup fails, or when the
        // call throws.
        if (!layoutDirectionChecked) {
            layoutDirectionChecked = true;

            if (isRtlSupported) {
                try {
                    getLayoutDirectionFromLocale = TextUtils.class.getMethod(
                            "getLayoutDirectionFromLocale", Locale.class);
                } catch (Exception e) {
                    // Ignore all exceptions
                }
            }
        }

        if (getLayoutDirectionFromLocale != null) {
            try {
                return (Integer) getLayoutDirectionFromLocale.invoke(null,
                        Locale.getDefault())
                        == View.LAYOUT_DIRECTION_RTL;
            } catch (Exception e) {
                // Ignore all exceptions
            }
        }

        return false;
    }

    public static void setTextAlignmentStart(View view) {
        initRelativeMethods();

        if (setTextAlignment != null) {
            try {
                // Aligns text to the view's start edge, which depends on the resolved layout
                // direction.
                setTextAlignment.invoke(view, View.TEXT_ALIGNMENT_VIEW_START);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        }
    }

    public static void setTextDirectionLocale(View view) {
        initRelativeMethods();

        if (setTextDirection != null) {
            try {
                setTextDirection.invoke(view, View.TEXT_DIRECTION_LOCALE);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        }
    }

    public static int getMarginStartCompat(ViewGroup.MarginLayoutParams params) {
        initRelativeMethods();

        // Falls back to leftMargin when the method is missing or throws.
        if (getMarginStart != null) {
            try {
                return (Integer) getMarginStart.invoke(params);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        }

        return params.leftMargin;
    }

    public static void setMarginStartCompat(ViewGroup.MarginLayoutParams params, int start) {
        initRelativeMethods();

        // The left-margin fallback applies only when the method was not found; if invoke throws,
        // the margin is left unchanged.
        if (setMarginStart != null) {
            try {
                setMarginStart.invoke(params, start);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        } else {
            params.leftMargin = start;
        }
    }

    public static void setMarginEndCompat(ViewGroup.MarginLayoutParams params, int end) {
        initRelativeMethods();

        if (setMarginEnd != null) {
            try {
                setMarginEnd.invoke(params, end);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        } else {
            // Below API 17, end means right.
            params.rightMargin = end;
        }
    }

    public static void setPaddingStartEnd(View view, int start, int top, int end, int bottom) {
        initRelativeMethods();

        if (setPaddingRelative != null) {
            try {
                setPaddingRelative.invoke(view, start, top, end, bottom);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        } else {
            // In this fallback, start becomes left padding and end becomes right padding.
            view.setPadding(start, top, end, bottom);
        }
    }

    public static void setCompoundDrawablesStartEnd(TextView view, Drawable start, Drawable end) {
        initRelativeMethods();

        if (setCompoundDrawablesRelative != null) {
            try {
                setCompoundDrawablesRelative.invoke(view, start, null, end, null);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        } else {
            // setCompoundDrawables uses each drawable's existing bounds, so callers must set those
            // bounds first.
            view.setCompoundDrawables(start, null, end, null);
        }
    }

    public static Drawable[] getCompoundDrawablesStartEnd(TextView view) {
        initRelativeMethods();

        if (getCompoundDrawablesRelative != null) {
            try {
                // Returns four drawables, in start, top, end, bottom order, or in left, top,
                // right, bottom order from the fallback.
                return (Drawable[]) getCompoundDrawablesRelative.invoke(view);
            } catch (Exception e) {
                // Ignore all exceptions
            }
        }

        return view.getCompoundDrawables();
    }

    /**
     * The lookups share one try block, so the first missing method stops the rest. For example, if
     * setTextAlignment is not found, setTextDirection, setPaddingRelative and every later one stay
     * null, and their callers use the fallbacks.
     */
    private static void initRelativeMethods() {
        if (!relativeMethodsChecked) {
            relativeMethodsChecked = true;

            if (isRtlSupported) {
                try {
                    setMarginStart = ViewGroup.MarginLayoutParams.class.getMethod(
                            "setMarginStart", int.class);
                    setMarginEnd = ViewGroup.MarginLayoutParams.class.getMethod("setMarginEnd",
                            int.class);
                    getMarginStart = ViewGroup.MarginLayoutParams.class.getMethod("getMarginStart");
                    getMarginEnd = ViewGroup.MarginLayoutParams.class.getMethod("getMarginEnd");
                    setTextAlignment = View.class.getMethod("setTextAlignment", int.class);
                    setTextDirection = View.class.getMethod("setTextDirection", int.class);
                    setPaddingRelative = View.class.getMethod("setPaddingRelative", int.class,
                            int.class, int.class, int.class);

                    setCompoundDrawablesRelative = TextView.class.getMethod(
                            "setCompoundDrawablesRelative",
                            Drawable.class, Drawable.class, Drawable.class, Drawable.class);
                    getCompoundDrawablesRelative =
                            TextView.class.getMethod("getCompoundDrawablesRelative");
                    setCompoundDrawablesRelativeWithIntrinsicBounds = TextView.class.getMethod(
                            "setCompoundDrawablesRelativeWithIntrinsicBounds",
                            Drawable.class, Drawable.class, Drawable.class, Drawable.class);

                    getPaddingStart = View.class.getMethod("getPaddingStart");
                    getPaddingEnd = View.class.getMethod("getPaddingEnd");
                } catch (Exception e) {
                    // Ignore all exceptions
                }
            }
        }
    }
}
