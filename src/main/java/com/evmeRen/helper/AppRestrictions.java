/*
 * Reads the app's managed restrictions bundle from the user manager through reflection, on
 * JELLY_BEAN_MR2 and later. hasAppRestrictions decides once per process whether a non-empty bundle
 * exists and caches the reflected method. The getters check that flag, then fetch a fresh bundle
 * through getRestrictionsBundle, which always returns a Bundle, so absent keys read as false.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;

public final class AppRestrictions
{
    private static Method getApplicationRestrictionsMethod;
    private static boolean restrictionsLoaded;
    private static boolean hasRestrictions;

    public static boolean hasAppRestrictions(Context context)
    {
        if (!restrictionsLoaded)
        {
            // Set before the lookup, so a failure or an empty bundle is not retried for the life
            // of the process.
            restrictionsLoaded = true;
            if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                try
                {
                    Object userManager = context.getSystemService(Context.USER_SERVICE);
                    if (userManager != null)
                    {
                        getApplicationRestrictionsMethod = userManager.getClass().getMethod("getApplicationRestrictions", String.class);
                        Bundle restrictions = (Bundle)getApplicationRestrictionsMethod.invoke(userManager, context.getPackageName());
                        // Only a non-null bundle with at least one key counts; an empty bundle
                        // leaves the flag false.
                        hasRestrictions = restrictions != null && restrictions.size() > 0;
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
        return hasRestrictions;
    }

    public static boolean getRestrictionBoolean(Context context, String key)
    {
        if (hasAppRestrictions(context))
            return getRestrictionsBundle(context).getBoolean(key);
        else
            return false;
    }

    public static boolean containsRestrictionValue(Context context, String key, String value)
    {
        if (hasAppRestrictions(context))
        {
            String[] values = getRestrictionsBundle(context).getStringArray(key);
            if (values != null)
            {
                for (String val : values)
                {
                    // Exact, case-sensitive match against each entry of the string array stored
                    // under the key.
                    if (val.equals(value))
                        return true;
                }
            }
        }
        return false;
    }

    private static Bundle getRestrictionsBundle(Context context)
    {
        Bundle bundle = null;
        if (hasAppRestrictions(context))
        {
            try
            {
                Object userManager = context.getSystemService(Context.USER_SERVICE);
                // The method is invoked again on every call, so current values are read even
                // though the has-restrictions flag stays cached.
                bundle = (Bundle)getApplicationRestrictionsMethod.invoke(userManager, context.getPackageName());
            }
            catch (Exception ex)
            {
            }
        }
        if (bundle == null)
            bundle = new Bundle();
        return bundle;
    }
}
