/*
 * Wraps a payload with the time it was fetched. Only cachedAt and data are persisted, while the
 * transient fields describe how this in-memory copy was obtained.
 */
package org.caltetor.app.web.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CachedResponse<T> {
  @SerializedName("cached_at")
  @Expose
  public String cachedAt;

  @SerializedName("data")
  @Expose
  public T data;

  public transient T memoryData;
  public transient boolean fromCacheFallback;
  public transient Throwable error;
}
