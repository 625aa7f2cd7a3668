package com.evmeRen.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * Shared preference helpers.
 */
public final class PrefsHelper {
  private static boolean applyChecked;
  private static Method applyMethod;

  /**
   * An empty name makes the file "prefs_v". Its contents are wiped whenever the app version code
   * changes.
   */
  public static SharedPreferences getPreferences(Context context) {
    // Preferences based on the global package version code:
    return getVersionedPreferences(context, "", AndroidUtils.getAppVersionCode(context));
  }

  public static SharedPreferences getNamedPreferences(Context context, String name) {
    // Plain preferences without any version tracking:
    return context.getSharedPreferences(name + "prefs", Context.MODE_PRIVATE);
  }

  @SuppressLint("CommitPrefEdits")
  public static SharedPreferences getVersionedPreferences(Context context, String name, int versionCode) {
    int androidSdk = AndroidUtils.getSdkVersion();
    // The two marker keys record the SDK and version code that the stored values belong to.
    SharedPreferences prefs = context.getSharedPreferences(name + "prefs_v", Context.MODE_PRIVATE);

    // Example: after an OS update from API 28 to 29, every stored value in this file is erased on
    // the next call.
    if (prefs.getInt("o_____s__", -1) != androidSdk || prefs.getInt(
            "v_____e__r", -1) != versionCode) {
      SharedPreferences.Editor prefsEditor = prefs.edit();

      // The Android version or the app version changed, so start from an empty table:
      prefsEditor.clear();

      prefsEditor.putInt("o_____s__", androidSdk);
      prefsEditor.putInt("v_____e__r", versionCode);

      applyEditor(prefsEditor);
    }

    return prefs;
  }

  /**
   * The apply() path returns true without knowing whether the disk write succeeded. The commit()
   * fallback returns the write result.
   */
  public static boolean applyEditor(SharedPreferences.Editor editor) {
    if (!applyChecked) {
      applyChecked = true;

      // apply() is looked up reflectively, falling back to commit() without it
      try {
        applyMethod = SharedPreferences.Editor.class.getMethod("apply");
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (applyMethod != null) {
      try {
        applyMethod.invoke(editor);
        return true;
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    return editor.commit();
  }
}
