/*
 * Opens the system uninstall screen for a package after checking that some activity handles the
 * uninstall intent. The intent action is resolved by reflection and cached. canUninstallPackage
 * caches the answer it gets for the first package it is asked about, and later calls reuse that
 * answer for any package name.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UninstallHelper
{
    private static int uninstallCheckState = -1;
    private static String uninstallAction = null;

    public static void uninstallPackage(Context context, String packageName, boolean newTask)
    {
        if (canUninstallPackage(context, packageName))
        {
            Intent intent = createUninstallIntent(packageName);
            // Kept out of recents; a new task is requested only when the caller asks, such as from
            // a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (newTask)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean canUninstallPackage(Context context, String packageName)
    {
        if (uninstallCheckState == -1)
        {
            Intent query = createUninstallIntent(packageName);
            uninstallCheckState = AndroidUtils.hasActivityHandler(context, query) ? 1 : 0;
        }
        return uninstallCheckState == 1;
    }

    private static Intent createUninstallIntent(String packageName)
    {
        if (uninstallAction == null)
        {
            try
            {
                // Uses ACTION_UNINSTALL_PACKAGE where the field exists and ACTION_DELETE
                // otherwise.
                uninstallAction = (String)Intent.class.getField("ACTION_UNINSTALL_PACKAGE").get(null);
            }
            catch (Exception ex)
            {
                uninstallAction = Intent.ACTION_DELETE;
            }
        }
        // For a package name such as com.example.app, the data URI is package:com.example.app.
        return new Intent(uninstallAction, Uri.parse("package:" + packageName));
    }
}
