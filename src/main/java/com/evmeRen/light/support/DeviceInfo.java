package com.evmeRen.light.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * This class caches information about the device
 * 
 * 
 */
public final class DeviceInfo {

	/**
	 * 0 and null mean "not read yet". versionCode uses -1 because 0 is a stored result.
	 */
	private static int sdkVersion = 0;
	private static String manufacturer = null;
    private static int versionCode = -1;
	
	/**
	 * This command return the SDK of the current device. It will cache this for later requests
	 * 
	 * @return Current Android SDK on device
	 */
	public static int getSdkVersion() {
		
		if (DeviceInfo.sdkVersion > 0) {
			
			return DeviceInfo.sdkVersion; 
		}
		
		try {
			
			// Read by reflection so a missing SDK_INT falls back to 3 instead of failing.
			DeviceInfo.sdkVersion = Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
		}
		catch (Exception ex) {
			
			// default to android 1.5 or lower

			DeviceInfo.sdkVersion = Build.VERSION_CODES.CUPCAKE;
		}
		
		return DeviceInfo.sdkVersion;
	}

    private static int getVersionCode(Context context) {

        if (DeviceInfo.versionCode >= 0) {

            return DeviceInfo.versionCode;
        }

        final PackageManager manager = context.getPackageManager();
        // 0 is cached when the package lookup fails, so the failure is not retried.
        int version = 0;

        try {

            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;

        } catch (Exception ex) { /* NO-OP */ }

        DeviceInfo.versionCode = version;
        return version;
    }

	public static SharedPreferences getPrefs(Context context, String key) {
		
		final int sdkVersionNumber = DeviceInfo.getSdkVersion();
        final int appVersionNumber = DeviceInfo.getVersionCode(context);
		// The file name is key plus "ls_prefs_v"; key "1" gives "1ls_prefs_v".
		final SharedPreferences storage = context.getSharedPreferences(key + "ls_prefs_v", Context.MODE_PRIVATE);
		
		// if we dont match, we need to remove all settings
		
		if (     storage.getInt("o_____s__", -1) != sdkVersionNumber
            || storage.getInt("v_____e__r", -1) != appVersionNumber) {

			// The stored SDK or app version differs or is absent (-1). Every key is wiped, so
			// availability flags are probed again after an OS or app update.
			final SharedPreferences.Editor editor = storage.edit();
			editor.clear();
			editor.putInt("o_____s__", sdkVersionNumber);
            editor.putInt("v_____e__r", appVersionNumber);
			editor.commit();
		}

		return storage;
	}
	
	/**
	 * This method will return the manufacturer of the device. It will cache this for later requests
	 * 
	 * @return Manufacturer of the device, or an empty string if unknown
	 */
	public static String getManufacturer() {
		
		if (DeviceInfo.manufacturer != null) {
			
			return DeviceInfo.manufacturer;
		}
		
		try {
			
			DeviceInfo.manufacturer = (String)Build.class.getField("MANUFACTURER").get(null);
		}
		catch(Exception ex) {
			
			// "" is cached so the lookup is not retried; callers compare against it.
			DeviceInfo.manufacturer = "";
		}

		return DeviceInfo.manufacturer;
	}
}
