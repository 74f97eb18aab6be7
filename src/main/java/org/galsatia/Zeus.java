/*
 * Loads an optional provider by reflection when the class loads, and copies
 * personal-recommendation headers from ObvabexConfig onto OkHttp requests. The Request overload
 * builds a new Request through newBuilder and leaves the given one unchanged.
 */
package org.galsatia;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

import okhttp3.Request;

import org.obvabex.common.ObvabexConfig;

public class Zeus {

  public static ZeusMarker provider;

  static {
    // Any failure to load the class, invoke the method or cast the result is swallowed and leaves
    // provider null, so callers must check it for null.
    try {
      Class<?> aClass = Class.forName("org.xml.pull.A");
      Method method = aClass.getMethod("c");
      provider = (ZeusMarker) method.invoke(null);
    } catch (Exception e) {
    }
  }

  public static void injectPersonalRecommendRequest(Context context, Request.Builder builder) {
    Map<String, String> headers = ObvabexConfig.getPersonalRecommendRequestHeader(context);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.addHeader(header.getKey(), header.getValue());
    }
  }

  public static Request injectPersonalRecommendRequest(Context context, Request request) {
    Request.Builder builder = request.newBuilder();
    injectPersonalRecommendRequest(context, builder);
    return builder.build();
  }
}
