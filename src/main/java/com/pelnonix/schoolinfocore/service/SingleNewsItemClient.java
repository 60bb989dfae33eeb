/*
 * instance() takes ApiClient's current base URL when one is set, and otherwise the deployment
 * configuration's, and makes sure it ends in a slash. It returns the cached Retrofit service
 * unless that URL differs from the one the service was built on. The check, the rebuild, and the
 * saved URL all happen under the instance lock, so callers on different threads see one consistent
 * service.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.ErrorHandlingCallAdapterFactory;
import com.pelnonix.schoolinfocore.network.SiaCall;
import com.pelnonix.schoolinfocore.network.interceptor.FillRequestHeaderInterceptor;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Fetches one news item, as a notification names it, from the server that ApiClient points at
 * (DeploymentConfiguration's base URL until ApiClient has one). The client is built on first use
 * and again whenever that server changes.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SingleNewsItemClient {

    /**
     * The Retrofit service of this client.
     */
    public interface SingleNewsItemApi {
        /**
         * Both ids are placed in the path, and the response is a single news node returned through
         * the project's SiaCall.
         */
        @GET("api/{orgId}/Content/News/{newsId}")
        SiaCall<NewsDataNode> getSingleNewsItem(@Path("orgId") int orgId, @Path("newsId") int newsId);
    }

    @RootContext
    protected Context context;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    private SingleNewsItemApi currentInstance;
    private String currentBaseUrl;

    public synchronized SingleNewsItemApi instance() {
        String baseUrl = !StringUtils.isNullOrEmpty(ApiClient.CURRENT_BASE_URL)
                ? ApiClient.CURRENT_BASE_URL
                : deploymentConfiguration.getBaseUrl();
        // Retrofit rejects a base URL whose path does not end in "/". Adding the slash also stops
        // the comparison below from treating "x" and "x/" as different servers.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        // Example: when ApiClient moves to another server, the normalized URL no longer equals
        // currentBaseUrl, so a new client is built. Asking again with the same URL returns the
        // cached one.
        if (currentInstance == null || !baseUrl.equals(currentBaseUrl)) {
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.protocols(Arrays.asList(Protocol.HTTP_1_1));
            httpClient.addInterceptor(new FillRequestHeaderInterceptor(context));

            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Bodies are logged only in debug mode. Otherwise the logger is still added but logs
            // nothing.
            logging.setLevel(deploymentConfiguration.isDebugMode()
                    ? HttpLoggingInterceptor.Level.BODY
                    : HttpLoggingInterceptor.Level.NONE);
            httpClient.addInterceptor(logging);

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                    .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create())
                    .build();

            currentInstance = retrofit.create(SingleNewsItemApi.class);
            // Saved along with the service, so the next call can tell whether the server has
            // changed.
            currentBaseUrl = baseUrl;
        }

        return currentInstance;
    }
}
