/*
 * Stores each cookie as one string entry in SharedPreferences. The entry is keyed by
 * SetCookieCache.key, so it lines up with the cache's identity and a newer cookie overwrites the
 * older one. saveAll and removeAll batch their changes in one editor and commit synchronously.
 * loadAll rebuilds cookies from the JSON and deletes any entry it can't turn back into a cookie.
 */
package com.jalriren.cet6.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalriren.cet6.persistentcookiejar.cache.SetCookieCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 把 cookie 存在 SharedPreferences（CookiePersistence）里，每个 cookie 一项，值是它各字段的 JSON。
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        // MODE_PRIVATE limits the CookiePersistence file to this app.
        this.preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        // getAll returns every entry in the file, so the file must hold only entries written by
        // saveAll.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                // A non-string value makes this cast throw ClassCastException, a RuntimeException,
                // so the catch removes that entry too.
                JSONObject o = new JSONObject((String) entry.getValue());
                // expiresAt is restored as the absolute time saved, so an already expired cookie
                // still loads and is pruned by PersistentCookieJar on its next request.
                Cookie.Builder b = new Cookie.Builder().name(o.getString("name")).value(o.getString("value"))
                        .path(o.getString("path")).expiresAt(o.getLong("expiresAt"));
                // hostOnly chooses hostOnlyDomain, so a restored cookie matches only the exact
                // host, as it did before it was saved.
                if (o.getBoolean("hostOnly")) {
                    b.hostOnlyDomain(o.getString("domain"));
                } else {
                    b.domain(o.getString("domain"));
                }
                if (o.getBoolean("secure")) {
                    b.secure();
                }
                if (o.getBoolean("httpOnly")) {
                    b.httpOnly();
                }
                cookies.add(b.build());
            } catch (JSONException | RuntimeException e) {
                // 无法读回的项丢弃
                preferences.edit().remove(entry.getKey()).apply();
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            try {
                JSONObject o = new JSONObject().put("name", cookie.name()).put("value", cookie.value())
                        .put("domain", cookie.domain()).put("path", cookie.path())
                        .put("expiresAt", cookie.expiresAt()).put("secure", cookie.secure())
                        .put("httpOnly", cookie.httpOnly()).put("hostOnly", cookie.hostOnly());
                // Uses the cache's key, so saving a cookie replaces the stored copy that has the
                // same identity.
                editor.putString(SetCookieCache.key(cookie), o.toString());
            } catch (JSONException e) {
                // Rethrown unchecked; commit is never reached, so nothing from this call is
                // stored.
                throw new IllegalStateException(e);
            }
        }
        // commit writes synchronously on the calling thread, so the cookies are on disk before
        // saveFromResponse returns.
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        // Removes every entry in the CookiePersistence file, synchronously.
        preferences.edit().clear().commit();
    }
}
