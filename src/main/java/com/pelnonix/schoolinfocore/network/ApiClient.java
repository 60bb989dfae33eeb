package com.pelnonix.schoolinfocore.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.network.interceptor.FillRequestHeaderInterceptor;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.TokenProvider;
import com.pelnonix.schoolinfocore.service.TokenProvider_;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.Executor;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton holding the Retrofit client for ApiClientInterface. The client points at one base URL
 * at a time: DeploymentConfiguration's, or an organization's alternate URL given to setupInstance.
 * All clients share one OkHttpClient, which adds the server's headers
 * (FillRequestHeaderInterceptor), logs whole requests and responses only in debug mode, and on a
 * 401 renews the access token once with the stored refresh token.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiClient {

    private static final String TAG = "ApiClient";

    private static final String TOKEN_PATH = "api/token";

    /**
     * The base URL, with its trailing slash, of the client built last; empty until the first one
     * is built.
     */
    public static String CURRENT_BASE_URL = "";

    @RootContext
    protected Context context;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    private ApiClientInterface currentInstance;
    private OkHttpClient okHttpClient;
    private Executor callbackExecutor;

    // Held while a token is renewed; separate from this object's lock, so instance() does not wait
    // on the renewal's network round trip.
    private final Object refreshLock = new Object();

    /**
     * The current client. The first call without an earlier setupInstance builds it on
     * DeploymentConfiguration's base URL.
     */
    public synchronized ApiClientInterface instance() {
        if (currentInstance != null) {
            return currentInstance;
        }
        return setupInstance(deploymentConfiguration.getBaseUrl());
    }

    /**
     * Builds the client for baseUrl and makes it the current one; every later instance() call uses
     * it. A null or empty URL means DeploymentConfiguration's base URL. A missing trailing slash
     * is added, so the interface's relative paths stay under the URL's path.
     */
    public synchronized ApiClientInterface setupInstance(String baseUrl) {
        if (StringUtils.isNullOrEmpty(baseUrl)) {
            baseUrl = deploymentConfiguration.getBaseUrl();
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        final Gson gson = GsonProvider.getGson();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .callbackExecutor(getCallbackExecutor())
                // Before Gson, which would try to read every body as JSON: uploadFile's text/plain
                // reply is taken as it is.
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create())
                .build();

        currentInstance = retrofit.create(ApiClientInterface.class);
        CURRENT_BASE_URL = baseUrl;

        return currentInstance;
    }

    private OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
            builder.addInterceptor(new FillRequestHeaderInterceptor(context));

            // Added after the header interceptor, so the log shows the headers that are sent.
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(deploymentConfiguration.isDebugMode()
                    ? HttpLoggingInterceptor.Level.BODY
                    : HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(logging);

            builder.authenticator(new RefreshTokenAuthenticator());

            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Callbacks of enqueued calls run on the main thread, where the screens that receive them may
     * touch their views.
     */
    private Executor getCallbackExecutor() {
        if (callbackExecutor == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            callbackExecutor = handler::post;
        }
        return callbackExecutor;
    }

    /**
     * Answers a 401 to a request that carried an access token. If another request has renewed the
     * token meanwhile, the request is repeated with that one. Otherwise the refresh token is sent
     * to api/token (grant_type refresh_token, with the same client values and X-OrgId/X-SiteId
     * headers as LoginService's password grant); the new tokens are stored and the request is
     * repeated once. When the server refuses the refresh token (400 or 401), the stored auth
     * data is cleared, a RefreshTokenExpiredEvent is posted, whose subscribers log the user out, and
     * the 401 goes to the caller. A request without a token, a second 401 in a row and a refresh that fails for
     * another reason also leave the 401 to the caller.
     */
    private class RefreshTokenAuthenticator implements Authenticator {

        @Nullable
        @Override
        public Request authenticate(@Nullable Route route, @NonNull Response response) throws IOException {
            final String sentAuthorization = response.request().header(FillRequestHeaderInterceptor.HEADER_AUTHORIZATION);
            if (sentAuthorization == null || response.priorResponse() != null) {
                return null;
            }

            synchronized (refreshLock) {
                final TokenProvider tokenProvider = TokenProvider_.getInstance_(context);

                final String accessToken = tokenProvider.getAccessToken();
                if (accessToken == null) {
                    // logged out meanwhile
                    return null;
                }
                if (!sentAuthorization.equals("Bearer " + accessToken)) {
                    return withAccessToken(response.request(), accessToken);
                }

                final String refreshToken = tokenProvider.getRefreshToken();
                if (StringUtils.isNullOrEmpty(refreshToken)) {
                    return null;
                }

                final AuthData authData = refreshAccessToken(refreshToken);
                if (authData == null) {
                    return null;
                }

                PreferencesManager_.getInstance_(context).setAuthData(authData);
                return withAccessToken(response.request(), authData.getAccess_token());
            }
        }

        private Request withAccessToken(Request request, String accessToken) {
            return request.newBuilder()
                    .header(FillRequestHeaderInterceptor.HEADER_AUTHORIZATION, "Bearer " + accessToken)
                    .build();
        }

        /**
         * Returns the renewed auth data, or null when there is none. A reply without a new refresh
         * token keeps the one that was sent.
         */
        private AuthData refreshAccessToken(String refreshToken) {
            final FormBody requestBody = new FormBody.Builder()
                    .add("grant_type", "refresh_token")
                    .add("refresh_token", refreshToken)
                    .add("client_id", "YOUR_CLIENT_ID")
                    .add("client_secret", "YOUR_CLIENT_SECRET")
                    .build();

            final Request request = new Request.Builder()
                    .url(CURRENT_BASE_URL + TOKEN_PATH)
                    .header(FillRequestHeaderInterceptor.HEADER_ORG_ID, String.valueOf(OrganizationManager_.getInstance_(context).getCurrentOrgId()))
                    .header(FillRequestHeaderInterceptor.HEADER_SITE_ID, String.valueOf(deploymentConfiguration.getSiteId()))
                    .post(requestBody)
                    .build();

            // A plain client, without the header interceptor and this authenticator, so the
            // expired token is not sent and a refused refresh cannot start another one.
            final OkHttpClient tokenClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .build();

            try (Response response = tokenClient.newCall(request).execute()) {

                if (response.code() == 400 || response.code() == 401) {
                    // The stored tokens are dead: requests waiting on the lock above, and later
                    // ones, go out without a token instead of trying the same refresh again.
                    PreferencesManager_.getInstance_(context).clearAuthData();
                    Bus.post(new RefreshTokenExpiredEvent());
                    return null;
                }

                final ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }

                final AuthData authData = GsonProvider.getGson().fromJson(body.string(), AuthData.class);
                if (authData == null || StringUtils.isNullOrEmpty(authData.getAccess_token())) {
                    return null;
                }
                if (StringUtils.isNullOrEmpty(authData.getRefresh_token())) {
                    authData.setRefresh_token(refreshToken);
                }
                return authData;
            } catch (Exception e) {
                Log.e(TAG, "Token refresh failed", e);
                return null;
            }
        }
    }

    /**
     * Reads a String reply as the body's text. Other types are left to the next factory.
     */
    private static final class StringConverterFactory extends Converter.Factory {

        @Nullable
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
            if (type != String.class) {
                return null;
            }
            return (Converter<ResponseBody, String>) ResponseBody::string;
        }
    }
}
