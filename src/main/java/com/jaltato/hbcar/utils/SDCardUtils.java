package com.jaltato.hbcar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class SDCardUtils {

	/**
	 * 应用版本名，取不到时返回 ""
	 */
	public static String getVersionName(String packageName, Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 打开系统安装界面安装下载好的 APK
	 */
	public static void updateAPK(String apkPath, Context context) {
		// The authority must match the FileProvider in the manifest, and apkPath must lie under
		// its configured paths, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, "com.jaltato.hbcar.fileprovider", new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI. NEW_TASK is needed when context
		// is not an Activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
