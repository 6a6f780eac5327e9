/*
 * Thin wrappers over the platform's runtime-permission calls. hasPermissions is true only when
 * every listed permission is granted, so it is true for an empty list. requestPermissions passes
 * the request code through unchanged.
 */
package com.evtavel.pms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks and requests.
 */
public class EasyPermissions {
	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(Activity activity, int requestCode, String... perms) {
		activity.requestPermissions(perms, requestCode);
	}
}
