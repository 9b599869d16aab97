package com.jalriren.cet6.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * A collection to store Cookie objects. Implementation of this interface must override iterator method to correctly work.
 */
public interface CookieCache extends Iterable<Cookie> {

	/**
	 * Add all given cookies to the collection.
	 */
	void addAll(Collection<Cookie> cookies);

	/**
	 * Clear collection of cookies.
	 */
	void clear();
}
