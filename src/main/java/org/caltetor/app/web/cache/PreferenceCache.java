/*
 * Stores one CachedResponse as JSON under one SharedPreferences key, and keeps a weak reference to
 * the last object it parsed or stored. While that object is still held strongly elsewhere, get
 * returns it again without parsing; otherwise get parses the stored text, or returns null when
 * nothing is stored. Because callers may receive the same object, changing its data is visible to
 * them before put is called.
 */
package org.caltetor.app.web.cache;

import android.content.SharedPreferences;

import app.prefs.StringPref;

import com.zenrirex.util.GsonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.caltetor.app.web.GsonUtil;

class PreferenceCache<T> {
  private final StringPref store;
  private final Type valueType;

  private WeakReference<CachedResponse<T>> cachedRef;

  PreferenceCache(SharedPreferences p, String key, Type valueType) {
    this.store = new StringPref(p, key);
    this.valueType = valueType;
    cachedRef = null;
  }

  public CachedResponse<T> get() {
    CachedResponse<T> r = null;
    if (cachedRef != null) {
      r = cachedRef.get();
    }
    if (r == null) {
      String text = store.get();
      if (text == null) return null;
      ParameterizedType t = GsonUtils.parameterizedType(CachedResponse.class, valueType);
      r = GsonUtil.getGson().fromJson(text, t);
    }
    cachedRef = new WeakReference<>(r);
    return r;
  }

  public void put(CachedResponse<T> data) {
    cachedRef = new WeakReference<>(data);
    store.set(GsonUtil.toJson(data));
  }
}
