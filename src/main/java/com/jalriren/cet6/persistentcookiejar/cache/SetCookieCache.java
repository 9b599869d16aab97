/*
 * Keeps cookies in insertion order in a map keyed by key(cookie). addAll replaces any cookie that
 * has the same key. iterator exposes the map's live values, so PersistentCookieJar can remove
 * entries through it.
 */
package com.jalriren.cet6.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 内存中的 cookie 集合：名称、域、路径、secure、hostOnly 都相同的 cookie 视为同一个，新的替换旧的。
 */
public class SetCookieCache implements CookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** The identity of a cookie: same name, domain, path, secure and hostOnly. */
    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name()
                + (cookie.hostOnly() ? "|host" : "");
    }

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String k = key(cookie);
            // Removing before put moves a replaced cookie to the end of the iteration order; a
            // plain put would keep its old slot.
            cookies.remove(k);
            cookies.put(k, cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
