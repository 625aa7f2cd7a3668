/*
 * Wraps accessibility APIs that older platforms may lack by finding them through reflection. Each
 * method looks up its platform method once, with a boolean flag marking that the lookup was tried,
 * and caches the resulting Method in a static field. It then invokes that method and swallows
 * every exception, so an absent API makes the call a no-op or return false. Announcements prefer
 * View.announceForAccessibility and otherwise use ACCompatibility, which resolveAnnounceCompat
 * loads by name and whose Method lives in compatClass and compatMethod.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.evmeRen.superlight.R;

import java.lang.reflect.Method;

public final class AccessibilityCompat {
  /**
   * Each Method and flag pair below works the same way: once the flag is set, a null Method means
   * the API was not found, and the lookup is never retried.
   */
  private static Method announceMethod;
  private static boolean announceChecked;

  private static Method sendEventMethod;
  private static boolean sendEventChecked;

  private static Method delegateMethod;
  private static boolean delegateChecked;

  private static Method isEnabledMethod;
  private static boolean enabledChecked;

  private static Method importantMethod;
  private static boolean importantChecked;

  private static Method contentDescriptionMethod;
  private static boolean contentDescriptionChecked;

  // RemoteViews
  private static Method remoteDescriptionMethod;
  private static boolean remoteDescriptionChecked;

  // ACCompatibility fallback
  private static Method compatMethod;
  private static boolean compatChecked;

  private static boolean compatClassChecked;
  private static Class compatClass;

  private static Method isTouchExplorationMethod;
  private static boolean touchExplorationChecked;

  /**
   * Only the Method is cached, so the manager is fetched again on each later call. If the service
   * is null on the first call, this returns false, and because the flag is already set with
   * isEnabledMethod still null, every later call returns false as well.
   */
  public static boolean isAccessibilityEnabled(Context context) {
    Object manager = null;
    if (!enabledChecked) {
      enabledChecked = true;

      manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE);

      if (manager == null) {
        return false;
      }

      try {
        isEnabledMethod = manager.getClass().getMethod("isEnabled");
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (isEnabledMethod != null) {
      if (manager == null) {
        manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
      }

      try {
        // A null result would fail while unboxing inside the try block, so it also ends in false.
        return (Boolean) isEnabledMethod.invoke(manager);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    return false;
  }

  /**
   * Same lookup-once pattern as isAccessibilityEnabled, but for touch exploration.
   */
  public static boolean isTouchExplorationEnabled(Context context) {
    Object manager = null;
    if (!touchExplorationChecked) {
      touchExplorationChecked = true;

      manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE);

      if (manager == null) {
        return false;
      }

      try {
        isTouchExplorationMethod = manager.getClass().getMethod("isTouchExplorationEnabled");
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (isTouchExplorationMethod != null) {
      if (manager == null) {
        manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
      }

      try {
        return (Boolean) isTouchExplorationMethod.invoke(manager);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    return false;
  }

  /**
   * The fallback class is loaded by name, and only on DONUT or later, so its newer API references
   * are never resolved on older platforms. compatChecked makes this run once; any failure leaves
   * compatMethod null.
   */
  private static void resolveAnnounceCompat() {
    if (!compatChecked) {
      compatChecked = true;

      try {
        if (!compatClassChecked) {
          compatClassChecked = true;

          int sdkInt = AndroidUtils.getSdkVersion();

          if (sdkInt >= Build.VERSION_CODES.DONUT) {
            compatClass = Class.forName("com.evmeRen.helper.ACCompatibility");
          }
        }

        if (compatClass != null) {
          compatMethod = compatClass.getMethod("announceForAccessibility", Context.class,
                  CharSequence.class);
        }
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * Unlike announceText, this never tries the View method and always goes through the fallback
   * class.
   */
  public static void announceForAccessibility(Context context, CharSequence message) {
    resolveAnnounceCompat();
    if (compatMethod != null) {
      try {
        compatMethod.invoke(null, context, message);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * The event type is always TYPE_VIEW_LONG_CLICKED, whatever the caller intends.
   */
  public static void sendAccessibilityEvent(View view) {
    if (!sendEventChecked) {
      sendEventChecked = true;

      try {
        sendEventMethod = View.class.getMethod("sendAccessibilityEvent", int.class);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (sendEventMethod != null) {
      try {
        sendEventMethod.invoke(view, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }
  /*
   * Wrappers around using the native or compatibility method depending on running SDK
   */

  public static void announceStringRes(View view, int res) {
    // Before the first lookup, announceChecked is false, so the call proceeds and announceText
    // does the lookup. After that, the string is only loaded if some announce path was resolved.
    if (!announceChecked || announceMethod != null || compatMethod != null) {
      announceText(view, view.getContext().getString(res));
    }
  }

  // Sets the formatted string as the view's content description.
  public static void setContentDescriptionRes(View view, int res, Object... formatArgs) {
    if (!contentDescriptionChecked || contentDescriptionMethod != null) {
        setContentDescription(view, view.getContext().getString(res, formatArgs));
    }
  }

  /**
   * The native View method is tried first, and the fallback is resolved only if that lookup
   * throws. A null view skips the announcement, but the lookup still runs.
   */
  public static void announceText(View view, CharSequence message) {
    if (!announceChecked) {
      announceChecked = true;

      try {
        announceMethod = View.class.getMethod("announceForAccessibility", CharSequence.class);
      } catch (Exception e) {
        resolveAnnounceCompat();
      }
    }

    if (view != null) {
      if (announceMethod != null) {
        try {
          announceMethod.invoke(view, message);
        } catch (Exception e) {
          // Ignore all exceptions
        }
      } else if (compatMethod != null) {
        try {
          compatMethod.invoke(null, view.getContext(), message);
        } catch (Exception e) {
          // Ignore all exceptions
        }
      }
    }
  }

  /**
   * delegate must be a View.AccessibilityDelegate or null, otherwise invoke fails silently.
   */
  public static void setAccessibilityDelegate(View view, Object delegate) {
    // The nested delegate type is found by its binary name, so this class never refers to it
    // directly.
    if (!delegateChecked) {
      delegateChecked = true;

      try {
        delegateMethod = View.class.getMethod("setAccessibilityDelegate", Class.forName(
                "android.view.View$AccessibilityDelegate"));
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (view != null && delegateMethod != null) {
      try {
        delegateMethod.invoke(view, delegate);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * The description is always applied to R.id.widget_bg_container, never to a view the caller
   * chooses.
   */
  public static void setRemoteContentDescription(RemoteViews remoteViews, CharSequence description) {
    if (!remoteDescriptionChecked) {
      remoteDescriptionChecked = true;

      try {
        remoteDescriptionMethod = RemoteViews.class.getMethod("setContentDescription", int.class,
                CharSequence.class);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (remoteDescriptionMethod != null) {
      try {
        remoteDescriptionMethod.invoke(remoteViews, R.id.widget_bg_container, description);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  public static void setContentDescription(View view, CharSequence description) {
    if (!contentDescriptionChecked) {
      contentDescriptionChecked = true;

      try {
        contentDescriptionMethod = View.class.getMethod("setContentDescription", CharSequence.class);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (contentDescriptionMethod != null) {
      try {
        contentDescriptionMethod.invoke(view, description);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * Returns true only when the invoke finished without throwing, so callers can tell whether the
   * mode was applied.
   */
  public static boolean setImportantForAccessibility(View view, int mode) {
    if (!importantChecked) {
      importantChecked = true;

      try {
        importantMethod = View.class.getMethod("setImportantForAccessibility", int.class);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (importantMethod != null) {
      try {
        importantMethod.invoke(view, mode);
        return true;
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    return false;
  }
}
