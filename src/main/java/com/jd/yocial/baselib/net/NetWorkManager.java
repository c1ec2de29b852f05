/*
 * Lazily builds one Retrofit instance and hands out service proxies from it through getApiService.
 * Its OkHttp client adds a pin header to each request, Gson parses the bodies, and results come
 * back as RxJava 2 types. The constructor reads the base URL string resource through
 * AppConfigLib's app context, so that context must be ready before the first getInstance call.
 */
package com.jd.yocial.baselib.net;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.util.SPUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the backend's API services, on Retrofit with OkHttp. The base URL is the setting
 * backend_base_url.
 */
public class NetWorkManager {
    private static volatile NetWorkManager instance;
    private final Retrofit retrofit;

    private NetWorkManager() {
        // Both timeouts are 15 seconds. The interceptor runs on each call, so a pin saved after
        // the client is built is still picked up.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The backend knows the user by the signed-in pin that the login saved.
                        String pin = (String) SPUtils.get("yocial_pin_key", "");
                        return chain.proceed(chain.request().newBuilder().header("pin", pin).build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfigLib.getAppContext().getString(R.string.backend_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static NetWorkManager getInstance() {
        // Double-checked locking: the volatile field lets the first check, made without the lock,
        // see a fully built instance, and the second check inside the lock stops two threads from
        // each building one.
        if (instance == null) {
            synchronized (NetWorkManager.class) {
                if (instance == null) {
                    instance = new NetWorkManager();
                }
            }
        }
        return instance;
    }

    public <T> T getApiService(Class<T> service) {
        return retrofit.create(service);
    }
}
