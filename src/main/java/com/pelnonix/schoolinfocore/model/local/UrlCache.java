package com.pelnonix.schoolinfocore.model.local;

/**
 * What a link turned out to be: the address it resolved to after redirects and its content type.
 * offlineAvailable is set once the target has been saved on the device.
 */
public class UrlCache {
    private String url;
    private String resolvedUrl;
    private String contentType;
    private boolean offlineAvailable;

    public UrlCache(String url, String resolvedUrl, String contentType) {
        this.url = url;
        this.resolvedUrl = resolvedUrl;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isOfflineAvailable() {
        return offlineAvailable;
    }

    public void setOfflineAvailable(boolean offlineAvailable) {
        this.offlineAvailable = offlineAvailable;
    }
}
