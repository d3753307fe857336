/*
 * Hands an APK file to the system installer, after first recording the package name read from the
 * archive. When the archive can't be read, the name from an earlier install stays.
 */
package com.selnevik.liby.adlib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {
    /** The package name of the APK that was handed to the installer last. */
    public static String packageName;

    public static void install(final Context context, final File file) {
        final PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (null != info) packageName = info.packageName;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Required when starting an activity from a context that is not an activity, such as a
        // receiver's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
