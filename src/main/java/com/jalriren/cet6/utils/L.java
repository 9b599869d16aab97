/*
 * Small helpers: t shows a short Toast, and e logs at error level under the tag "log".
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast和Log打印的工具
 */
public class L {

	public static void t(Context context, String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}
	
	public static void e(String s) {
		Log.e("log", String.valueOf(s));
	}
}
