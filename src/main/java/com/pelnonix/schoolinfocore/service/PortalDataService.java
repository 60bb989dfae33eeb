/*
 * Produces the list of portal apps by merging two JSON sources, the default data and the Canada
 * data. Each source is downloaded over HTTP, and a bundled asset file is used when that download
 * fails. The merged list is cached and fetched again only while it is null or empty. The downloads
 * use blocking `execute()` calls, so `getPortalModel` must run off the main thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class PortalDataService {
    private static final String URL_DEFAULT_PORTAL_DATA = "https://admin.portal-host.example/static/Default_PortalData.json";
    private static final String URL_SIA_CANADA_PORTAL_DATA = "https://admin.portal-host.example/static/SiaCanada_PortalData.json";

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private final Gson gson = GsonProvider.getGson();
    private PortalRootModel portalRootModel;

    @RootContext
    protected Context context;

    public PortalRootModel getPortalModel() {
        // An empty result, for example when both sources yield no apps, is not treated as cached,
        // so the next call tries the network again.
        if (portalRootModel == null || portalRootModel.getApps() == null || portalRootModel.getApps().size() <= 0) {
            final PortalRootModel defaultDataModel = getPortalModelFromServer(URL_DEFAULT_PORTAL_DATA);
            final PortalRootModel siaCanadaDataModel = getPortalModelFromServer(URL_SIA_CANADA_PORTAL_DATA);

            // Fallback is decided per source. If the default download succeeds but the Canada
            // download fails, the list is the server default apps plus the bundled Canada asset.
            final PortalRootModel defaultSideLoadedDataModel = defaultDataModel != null ? defaultDataModel : getPortalModelFromAssets("portal-app-data-us.json");
            final PortalRootModel caSideLoadedDataModel = siaCanadaDataModel != null ? siaCanadaDataModel : getPortalModelFromAssets("portal-app-data-ca.json");

            // Default apps come first and Canada apps after them. Duplicates are not removed.
            final List<PortalAppModel> combinedApps = new ArrayList<>();
            if (defaultSideLoadedDataModel != null && defaultSideLoadedDataModel.getApps() != null) {
                combinedApps.addAll(defaultSideLoadedDataModel.getApps());
            }
            if (caSideLoadedDataModel != null && caSideLoadedDataModel.getApps() != null) {
                combinedApps.addAll(caSideLoadedDataModel.getApps());
            }

            portalRootModel = new PortalRootModel();
            portalRootModel.setApps(combinedApps);
        }

        return portalRootModel;
    }

    /**
     * Reads the whole asset, joining lines without separators, which suits JSON. Returns null when
     * the file cannot be opened or read.
     */
    private PortalRootModel getPortalModelFromAssets(final String filename) {
        BufferedReader bufferedReader = null;
        try {
            final InputStream in = context.getAssets().open(filename);
            bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            final StringBuilder stringBuilder = new StringBuilder();
            String singleLine;
            while ((singleLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(singleLine);
            }
            final String configJson = stringBuilder.toString();
            return gson.fromJson(configJson, PortalRootModel.class);
        } catch (final IOException ioex) {
            ioex.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a non-success status, an I/O error or malformed JSON, which triggers the
     * asset fallback. On success `body().string()` consumes the body; on a failed status the body
     * is closed explicitly.
     */
    private PortalRootModel getPortalModelFromServer(final String url) {
        try {
            final Request dataRequest = new Request.Builder().url(url).build();
            final Response dataResponse = httpClient.newCall(dataRequest).execute();
            if (dataResponse != null && dataResponse.isSuccessful()) {
                final String dataJson = dataResponse.body().string();
                return gson.fromJson(dataJson, PortalRootModel.class);
            }
            if (dataResponse != null) {
                dataResponse.body().close();
            }
        } catch (IOException | JsonParseException exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
