package com.pelnonix.schoolinfocore.glide;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * A GlideUrl with one query parameter added, e.g. ("https://host/file/1", "width", "320") loads
 * "https://host/file/1?width=320". The parameter is part of the URL and so of the cache key: the
 * same file at another width is a separate cache entry.
 */
public class GlideUrlWithQueryParameter extends GlideUrl {

    public GlideUrlWithQueryParameter(String url, String name, String value) {
        super(appendQueryParameter(url, name, value));
    }

    /**
     * Appends with '&' when the URL already has a query and with '?' otherwise, before any
     * fragment. A null or empty url is passed on as it is, so GlideUrl rejects it as it does for
     * a plain GlideUrl.
     */
    private static String appendQueryParameter(String url, String name, String value) {
        if (StringUtils.isNullOrEmpty(url)) {
            return url;
        }

        String fragment = "";
        int fragmentIndex = url.indexOf('#');
        if (fragmentIndex >= 0) {
            fragment = url.substring(fragmentIndex);
            url = url.substring(0, fragmentIndex);
        }

        String separator = url.indexOf('?') >= 0 ? "&" : "?";
        return url + separator + encode(name) + "=" + encode(value) + fragment;
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
