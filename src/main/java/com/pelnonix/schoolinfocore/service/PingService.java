/*
 * Builds a Retrofit `PingClient` with short timeouts. The client uses HTTP/1.1 only and the
 * request-header interceptor, and it has a logging interceptor set to `NONE`. `instance()` builds
 * the client once from the deployment base URL and caches it, and later calls return that same
 * object. `setBaseUrl` only overwrites the stored string and does not rebuild the cached client.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnonix.schoolinfocore.network.ErrorHandlingCallAdapterFactory;
import com.pelnonix.schoolinfocore.network.interceptor.FillRequestHeaderInterceptor;
import com.pelnonix.schoolinfocore.util.DateTimeTypeConverter;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class PingService {

    @RootContext
    protected Context context;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    private String baseUrl;
    private PingClient currentInstance;
    private OkHttpClient okHttpClient;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Also sets `baseUrl` and `okHttpClient` as side effects, so `getOkHttpClient` returns null
     * until `instance()` has been called once.
     */
    private PingClient setupInstance(final String baseUrl) {
        this.baseUrl = getBaseUrl(baseUrl);

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
                .create();

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.protocols(Arrays.asList(Protocol.HTTP_1_1));
        httpClient.addInterceptor(new FillRequestHeaderInterceptor(context));

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At `NONE` the logging interceptor records nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(logging);

        // Three-second connect and read limits make an unreachable host fail quickly instead of
        // holding the caller.
        httpClient.connectTimeout(3L, TimeUnit.SECONDS);
        httpClient.readTimeout(3L, TimeUnit.SECONDS);

        okHttpClient = httpClient.build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create())
                .build();

        currentInstance = retrofit.create(PingClient.class);

        return currentInstance;
    }

    public PingClient instance() {
        if (currentInstance != null) {
            return currentInstance;
        }
        return setupInstance(deploymentConfiguration.getBaseUrl());
    }

    private String getBaseUrl(String baseUrl) {
        if (StringUtils.isNullOrEmpty(baseUrl)) {
            baseUrl = "https://admin.portal-host.example";
        }

        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getBaseUrl())) {
            baseUrl = deploymentConfiguration.getBaseUrl();
        }

        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }
}
