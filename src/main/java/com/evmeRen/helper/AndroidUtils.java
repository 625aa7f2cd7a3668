/*
 * Gathers unrelated helpers, several of which cache a value in a static field after the first
 * call. Cached values include the SDK level, the manufacturer and the app version code. Reflected
 * methods follow the same lookup-once pattern, with a flag and a Method. The rest start activities
 * from intents, check whether an intent has a handler, and open or delete files in the app cache
 * directory.
 */
package com.evmeRen.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Consolidates several miscellaneous helpers.
 */
@SuppressLint("CommitPrefEdits")
public final class AndroidUtils {
  /**
   * Zero means not read yet, because getSdkVersion treats only a positive value as cached.
   */
  private static int sdkVersion;

  private static String manufacturer;

  /**
   * -1 means nothing is cached. A failed lookup stores 0, and that value is cached too.
   */
  private static int cachedVersionCode = -1;

  private static boolean viewIdChecked;
  private static Method generateViewIdMethod;
  private static boolean setPackageChecked;
  private static Method setPackageMethod;
  private static boolean monkeyChecked;
  private static Method isUserAMonkeyMethod;

  // Fallback counter when View.generateViewId is unavailable.
  private static int viewIdCounter = 173142;

  /**
   * SDK_INT is read reflectively on the first call. If that fails, CUPCAKE (3) is stored, so later
   * calls return 3 without retrying.
   */
  public static int getSdkVersion() {
    if (sdkVersion > 0) {
      return sdkVersion;
    } else {
      // SDK_INT is missing on the oldest platforms; assume API 3 then
      try {
        sdkVersion = Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
      } catch (Exception e) {
        sdkVersion = Build.VERSION_CODES.CUPCAKE;
      }
      return sdkVersion;
    }
  }

  /**
   * On failure the empty string is cached; because it is non-null, the lookup is not retried.
   */
  public static String getManufacturer() {
    if (manufacturer != null) {
      return manufacturer;
    } else {
      try {
        manufacturer = (String) Build.class.getField("MANUFACTURER").get(null);
      } catch (Exception e) {
        manufacturer = "";
      }
      return manufacturer;
    }
  }

  public static int getAppVersionCode(Context context) {
    return getPackageVersionCode(context, context.getPackageName(), true);
  }

  /**
   * The cache holds a single value that is not keyed by package. Once getAppVersionCode has filled
   * it, any caching call returns that code whatever packageName it passes. If getPackageInfo
   * throws, the code is 0, and with caching on that 0 stays cached.
   */
  public static int getPackageVersionCode(Context context, String packageName, boolean caching) {
    int code = 0;

    if (caching && cachedVersionCode >= 0) {
      code = cachedVersionCode;
    } else {
      PackageManager packageManager = context.getPackageManager();

      try {
        code = packageManager.getPackageInfo(packageName, 0).versionCode;
      } catch (Exception e) {
        // Ignore all exceptions
      }

      if (caching) {
        cachedVersionCode = code;
      }
    }

    return code;
  }

  public static boolean launchPackage(Context context, String packageName) {
    final PackageManager packageManager = context.getPackageManager();
    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
    if (intent != null) {
      // CLEAR_TASK clears any existing task of the launched app before the activity starts.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(intent);
      return true;
    }

    return false;
  }

  public static boolean openUrl(Context context, String url) {
    if (url == null) {
      return false;
    } else {
      // Opens the page only when a permitted handler exists, and reports whether it did.
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Checking first means a URL with no allowed handler returns false instead of starting the
      // activity.
      if (!hasActivityHandler(context, intent)) {
        return false;
      }
      context.startActivity(intent);
      return true;
    }
  }

  /**
   * No handler check is done here, so the caller must know that some activity accepts the URL.
   */
  public static void viewUrl(Context context, String url) {
    if (url != null) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    }
  }

  public static boolean hasActivityHandler(Context context, Intent intent) {
    final PackageManager packageManager = context.getPackageManager();

    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                                                                  PackageManager.MATCH_DEFAULT_ONLY);

    // Only the first matching activity's permission is examined, and a handler with no permission
    // counts as allowed.
    if (list.size() > 0) {
      // Only report a handler that this app is allowed to start
      String permission = list.get(0).activityInfo.permission;
      if (permission == null) {
        return true;
      } else {
        return packageManager.checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
      }
    }

    return false;
  }

  public static boolean isUserAMonkey() {
    if (!monkeyChecked) {
      monkeyChecked = true;

      try {
        isUserAMonkeyMethod = ActivityManager.class.getMethod("isUserAMonkey");
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (isUserAMonkeyMethod != null) {
      try {
        // isUserAMonkey is static, hence the null receiver.
        return (Boolean) isUserAMonkeyMethod.invoke(null);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    return false;
  }

  public static void setIntentPackage(Intent intent, String packageName) {
    if (!setPackageChecked) {
      setPackageChecked = true;

      try {
        setPackageMethod = Intent.class.getMethod("setPackage", String.class);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (setPackageMethod != null) {
      try {
        setPackageMethod.invoke(intent, packageName);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * Uses View.generateViewId when it can be found and invoked, and otherwise the local counter.
   */
  public static int generateViewId() {
    if (!viewIdChecked) {
      try {
        generateViewIdMethod = View.class.getMethod("generateViewId");
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    if (generateViewIdMethod != null) {
      try {
        return (Integer) generateViewIdMethod.invoke(null);
      } catch (Exception e) {
        // Ignore all exceptions
      }
    }

    // Pre-increment means the first fallback id is 173143, then 173144, and so on.
    return ++viewIdCounter;
  }

  /**
   * name is resolved relative to the app cache directory, as it is in openCacheInput and
   * deleteCacheFile.
   */
  public static FileOutputStream openCacheOutput(Context context, String name)
          throws FileNotFoundException {
    File file = new File(context.getCacheDir(), name);
    return new FileOutputStream(file);
  }

  public static FileInputStream openCacheInput(Context context, String name)
          throws FileNotFoundException {
    File file = new File(context.getCacheDir(), name);
    return new FileInputStream(file);
  }

  public static boolean deleteCacheFile(Context context, String name) {
    File file = new File(context.getCacheDir(), name);
    return file.delete();
  }
}
