package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.network.ApiClient;

/**
 * Builds links to the content server the app currently talks to (ApiClient.CURRENT_BASE_URL,
 * which comes from the deployment configuration or a saved organization's alternate URL).
 */
public class UrlUtils {

    private static final String FILE_RESOURCE_PATH = "FileResource/DownloadFile/";

    /**
     * A file id such as "3f2a..." gives "<base>/FileResource/DownloadFile/3f2a...". A value that is
     * already a full link (http, https, file, content) is returned unchanged, and so are null and
     * empty values.
     */
    public static String getFileResourceUrl(String fileIdOrUrl) {
        return getFileResourceUrl(ApiClient.CURRENT_BASE_URL, fileIdOrUrl);
    }

    /**
     * Same as getFileResourceUrl(String), against the given server instead of the current one.
     */
    public static String getFileResourceUrl(String serverUrl, String fileIdOrUrl) {
        if (StringUtils.isNullOrWhiteSpace(fileIdOrUrl) || isAbsolute(fileIdOrUrl)) {
            return fileIdOrUrl;
        }
        return join(serverUrl, FILE_RESOURCE_PATH + stripLeadingSlashes(fileIdOrUrl.trim()));
    }

    /**
     * A path relative to the server, such as "api/token", gives "<base>/api/token". Full links,
     * null and empty values are returned unchanged.
     */
    public static String getAbsoluteUrl(String relativeOrAbsoluteUrl) {
        if (StringUtils.isNullOrWhiteSpace(relativeOrAbsoluteUrl) || isAbsolute(relativeOrAbsoluteUrl)) {
            return relativeOrAbsoluteUrl;
        }
        return join(ApiClient.CURRENT_BASE_URL, relativeOrAbsoluteUrl.trim());
    }

    private static boolean isAbsolute(String url) {
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://")
                || lower.startsWith("https://")
                || lower.startsWith("file:")
                || lower.startsWith("content:");
    }

    /**
     * Exactly one slash goes between the base and the path, whether or not the base ends with one.
     */
    private static String join(String baseUrl, String path) {
        String base = baseUrl == null ? "" : baseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + stripLeadingSlashes(path);
    }

    private static String stripLeadingSlashes(String path) {
        String result = path;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }
}
