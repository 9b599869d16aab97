/*
 * An OkHttp cookie jar that can also drop every cookie, or only the session cookies.
 */
package com.jalriren.cet6.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

	/**
	 * 清空cookie
	 */
	void clear();

	/**
	 * 清空session的cookie
	 */
	void clearSession();
}
