package com.pelnonix.schoolinfocore.network.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.TokenProvider_;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that the server reads to every request of the client it is added to:
 * <ul>
 * <li>Authorization: "Bearer " + the stored access token, only while a user is logged in;</li>
 * <li>X-DeviceId: the device's push token (the device id the API takes elsewhere), when known;</li>
 * <li>X-Language: the chosen language's gTran code, when one is chosen;</li>
 * <li>X-OrgId: the current organization's id, and X-SiteId: the deployment's site id, both as
 * LoginService sends them.</li>
 * </ul>
 * The values are read for each request, so a login, logout, language or organization change
 * applies to the next request. A header the request already carries is replaced.
 */
public class FillRequestHeaderInterceptor implements Interceptor {

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_DEVICE_ID = "X-DeviceId";
    public static final String HEADER_LANGUAGE = "X-Language";
    public static final String HEADER_ORG_ID = "X-OrgId";
    public static final String HEADER_SITE_ID = "X-SiteId";

    private final Context context;

    public FillRequestHeaderInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        String accessToken = TokenProvider_.getInstance_(context).getAccessToken();
        if (!StringUtils.isNullOrEmpty(accessToken)) {
            builder.header(HEADER_AUTHORIZATION, "Bearer " + accessToken);
        }

        String deviceId = FirebaseTokenService_.getInstance_(context).getToken();
        if (!StringUtils.isNullOrEmpty(deviceId)) {
            builder.header(HEADER_DEVICE_ID, deviceId);
        }

        String language = PreferencesManager_.getInstance_(context).getSelectedLanguageGTranCode();
        if (!StringUtils.isNullOrEmpty(language)) {
            builder.header(HEADER_LANGUAGE, language);
        }

        builder.header(HEADER_ORG_ID, String.valueOf(OrganizationManager_.getInstance_(context).getCurrentOrgId()));
        builder.header(HEADER_SITE_ID, String.valueOf(DeploymentConfiguration_.getInstance_(context).getSiteId()));

        return chain.proceed(builder.build());
    }
}
