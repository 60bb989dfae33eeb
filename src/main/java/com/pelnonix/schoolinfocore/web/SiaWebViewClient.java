/*
 * Routes every link a WebView tries to follow to an app action instead of letting the WebView load
 * it. Both shouldOverrideUrlLoading variants funnel into one method that tries, in order, an app
 * resource link, a mailto link, a tel link, then an ordinary URL, which opens either in an
 * external browser after confirmation or in the app's own web screen. Page-finished callbacks and
 * SSL errors are also handled here, the latter by refusing the load and explaining why in a
 * dialog.
 */
package com.pelnonix.schoolinfocore.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.Resource;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.service.ResourceViewerService;
import com.pelnonix.schoolinfocore.service.ResourceViewerService_;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

public class SiaWebViewClient extends WebViewClient {
    /**
     * Passed through to the in-app web viewer when a link is opened there.
     */
    private final boolean skipUrlCache;
    /**
     * When true, ordinary links go to an external app after the user confirms; otherwise they open
     * in the in-app viewer with this title.
     */
    private final boolean openLinksInBrowser;
    private NetworkCheckerService networkCheckerService;

    private Activity activity;
    private final String title;
    private final Runnable onPageFinished;

    private OrganizationManager organizationManager;
    private ResourceViewerService resourceViewerService;
    private Toaster toaster;

    /**
     * The shorter constructors only fill defaults: links stay in the app, the URL cache is used
     * and no page-finished callback runs.
     */
    public SiaWebViewClient(Activity activity, String title) {
        this(activity, title, /* openLinksInBrowser */ false, /* skipUrlCache */ false, /* onPageFinished */ null);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser) {
        this(activity, title, openLinksInBrowser, /* skipUrlCache */ false, /* onPageFinished */ null);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser, boolean skipUrlCache) {
        this(activity, title, openLinksInBrowser, skipUrlCache, /* onPageFinished */ null);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser, Runnable onPageFinished) {
        this(activity, title, openLinksInBrowser, /* skipUrlCache */ false, onPageFinished);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser, boolean skipUrlCache, Runnable onPageFinished) {
        this.activity = activity;
        this.title = title;
        this.openLinksInBrowser = openLinksInBrowser;
        this.networkCheckerService = NetworkCheckerService_.getInstance_(activity);
        this.onPageFinished = onPageFinished;
        this.skipUrlCache = skipUrlCache;
        this.organizationManager = OrganizationManager_.getInstance_(activity);
        this.resourceViewerService = ResourceViewerService_.getInstance_(activity);
        this.toaster = Toaster_.getInstance_(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        return shouldOverrideUrlLoadingInternal(url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request is treated as handled, so nothing loads.
        if(request == null){
            return true;
        }
        return shouldOverrideUrlLoadingInternal(request.getUrl().toString());
    }

    /**
     * The callback runs after the base handling, each time the WebView reports a finished page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (onPageFinished != null) {
            onPageFinished.run();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled before the dialog is built, so the page never proceeds past a
        // certificate error and the dialog only informs.
        handler.cancel();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "SSL Certificate error.";
        // Error types not listed keep the generic message set above.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_DATE_INVALID:
                message = "The date of the certificate is invalid.";
                break;
            case SslError.SSL_INVALID:
                message = "A generic error occurred.";
                break;
        }
        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true on every path, so the WebView never loads a URL itself; each branch either acts
     * on the link or drops it.
     */
    private boolean shouldOverrideUrlLoadingInternal(String url) {
        if(url == null){
            return true;
        }
        Resource resource = ResourceUrlParser.parseResourceUrl(url);
        if(resource != null) {
            // A resource link from another organization is not opened, only reported with a toast.
            if(resource.getOrgId() == organizationManager.getCurrentOrgId()) {
                resourceViewerService.openResource(resource, true);
            } else {
                toaster.showToast("Unable to open link");
            }
            return true;
        }

        // Check for Email address
        if(MailTo.isMailTo(url)){
            // Subject, body and cc from the mailto link go into an email intent started from the
            // activity.
            MailTo mailTo = MailTo.parse(url);
            Intent mailTemplate = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            activity.startActivity(mailTemplate);
            return true;
        }

        // Check for phone number
        if(url.contains("tel:")) {
            String phoneNumber = url.replace("tel:", "");
            Utils.callNumber(activity, phoneNumber);
            return true;
        }

        // Strings StringUtils rejects are dropped without feedback.
        boolean urlIsValid = StringUtils.isValidURL(url);
        if(!urlIsValid){
            return true;
        }

        // When offline, the checker shows its own toast and the link is dropped.
        boolean networkIsAvailable = networkCheckerService.checkNetworkAndShowToast();
        if(!networkIsAvailable){
            return true;
        }
        if (openLinksInBrowser) {
            final AlertDialog.Builder alerter = new AlertDialog.Builder(activity);
            alerter.setTitle(R.string.Leave_App);
            alerter.setMessage(R.string.Opening_External_Browser);
            // The URL opens only if the user taps Open; cancel just closes the dialog.
            alerter.setPositiveButton(R.string.Open, (dialog, which) -> Utils.openUrlInExternalApp(activity, url));
            alerter.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alerter.show();
        }
        else {
            WebService_.getInstance_(activity).openUrlInApp(url, title, true, skipUrlCache);
        }
        return true;
    }
}
