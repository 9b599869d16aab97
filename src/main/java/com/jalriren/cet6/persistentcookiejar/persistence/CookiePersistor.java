package com.jalriren.cet6.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * cookie持久化接口
 */
public interface CookiePersistor {

	/**
	 * 获得所有的cookie
	 */
	List<Cookie> loadAll();

	/**
	 * 将cookie持久化保持
	 */
	void saveAll(Collection<Cookie> cookies);

	/**
	 * 移除cookie
	 */
	void removeAll(Collection<Cookie> cookies);

	/**
	 * 归零
	 */
	void clear();
}
