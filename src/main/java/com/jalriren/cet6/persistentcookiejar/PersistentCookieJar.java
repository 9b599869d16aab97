/*
 * Implements OkHttp's cookie jar on top of two layers. Every cookie goes into the CookieCache, and
 * those with an expiry are also written to the CookiePersistor. The constructor preloads stored
 * cookies. saveFromResponse writes both layers, and loadForRequest prunes expired cookies from
 * both before returning the ones that match. Every public method is synchronized, so cache
 * iteration and persistor writes from different threads don't interleave.
 */
package com.jalriren.cet6.persistentcookiejar;

import com.jalriren.cet6.persistentcookiejar.cache.CookieCache;
import com.jalriren.cet6.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 CookieJar：cookie 放在内存缓存里，其中有过期时间的（持久 cookie）同时交给持久化器保存，
 * 下次启动时从持久化器读回缓存。
 */
public class PersistentCookieJar implements ClearableCookieJar {
    private final CookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        // Preloading here means a new jar starts with the cookies saved by earlier runs.
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        // Session cookies stay only in memory, so a process restart or clearSession drops them.
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies are removed on any request, even one whose URL they would not match.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        // Removing them from storage as well keeps loadAll from restoring them on the next start.
        persistor.removeAll(expired);
        return valid;
    }

    @Override
    public synchronized void clearSession() {
        // Rebuilding from the persistor drops session cookies while keeping the persistent ones.
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
