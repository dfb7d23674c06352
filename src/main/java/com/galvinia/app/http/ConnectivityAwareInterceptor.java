/*
 * Fails each OkHttp call with NoConnectivityException before any network I/O if the device reports
 * no connection; otherwise forwards the request unchanged.
 */
package com.galvinia.app.http;

import com.galvinia.app.BaseApplication;
import com.galvinia.app.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ConnectivityAwareInterceptor implements Interceptor {

    public Response intercept(Chain chain) throws IOException {
        if(!Utils.isNetworkAvailable(BaseApplication.getApp().getApplicationContext())) {
            throw new NoConnectivityException("No connectivity");
        }
        return chain.proceed(chain.request());
    }

}
