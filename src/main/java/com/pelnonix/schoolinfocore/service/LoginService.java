/*
 * Requests a token by password grant from the api/token endpoint, tagging each attempt with the
 * organization id and the configured site id. A 400 or 403 reply is parsed as a LoginError and
 * returned right away. Any other reply is parsed as AuthData; if both its access and refresh
 * tokens are present, it is saved through the preferences manager and returned. When all attempts
 * fail, the result carries the text "Unknown error".
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.LoginError;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LoginService {
    /**
     * Counts total attempts, not extra retries, so the request is sent at most three times.
     */
    private static final int MAX_RETRY_COUNT = 3;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * Synchronized on the shared instance, so two logins run one after the other and never
     * interleave their saving of auth data.
     */
    public synchronized LoginResult login(String username, String password, int orgId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_1_1));

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client = builder.build();
        FormBody requestBody = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", username)
                .add("password", password)
                .add("client_id", "YOUR_CLIENT_ID")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        String absoluteUrl = UrlUtils.getAbsoluteUrl("api/token");

        Request request = null;
        Response response = null;

        Gson gson = new Gson();

        int retryCount = 0;

        // Worked example: three 200 replies that lack a refresh token each cause a one-second
        // sleep, and retryCount reaches 3, so the loop ends with the generic error. A 400 whose
        // body does not parse as LoginError throws, is caught, and then stops the loop because the
        // response code is 400.
        do {
            // create request for each retry !
            request = new Request.Builder()
                    .url(absoluteUrl)
                    .header("X-OrgId", String.valueOf(orgId))
                    .header("X-SiteId", String.valueOf(deploymentConfiguration.getSiteId()))
                    .post(requestBody)
                    .build();

            try {
                response = client.newCall(request).execute();

                String responseString = response.body().string();

                // Both status codes end the login without a retry. If parsing the error body
                // fails, control goes to the catch instead, and only a 403 then gets another
                // attempt.
                if (response.code() == 400 || response.code() == 403) {
                    LoginError loginError = gson.fromJson(responseString, LoginError.class);
                    return new LoginResult(loginError);
                } else {
                    AuthData authData = gson.fromJson(responseString, AuthData.class);

                    // Both tokens must be non-empty. A reply that parses to null or lacks either
                    // token counts as a failed attempt.
                    if (authData != null && !StringUtils.isNullOrEmpty(authData.getAccess_token()) && !StringUtils.isNullOrEmpty(authData.getRefresh_token())) {
                        preferencesManager.setAuthData(authData);
                        return new LoginResult(authData);
                    } else {
                        // Only an incomplete token reply waits before the next try. IO and JSON
                        // failures retry at once.
                        Thread.sleep(1000);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } finally {
                // This runs on every path, returns included, so each attempt is counted exactly
                // once.
                retryCount++;
            }
        }
        while (retryCount < MAX_RETRY_COUNT && (response == null || response.code() != 400));

        // Reached once the attempts run out, or after a 400 whose body could not be parsed.
        return new LoginResult("Unknown error");
    }
}
