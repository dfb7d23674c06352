/*
 * Forwards each request untouched and returns the real response, so it changes nothing.
 */
package com.galvinia.app.http.fake;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class FakeInterceptor implements Interceptor {

  public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request());
  }
}
