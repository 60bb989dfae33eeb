package com.pelnonix.schoolinfocore.model.local;

/**
 * A file downloaded for offline use: the URL it came from, where it was saved and its MIME type.
 */
public class DownloadedFile {
    private String url;
    private String localPath;
    private String mime;

    public DownloadedFile(String url, String localPath, String mime) {
        this.url = url;
        this.localPath = localPath;
        this.mime = mime;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMime() {
        return mime;
    }
}
