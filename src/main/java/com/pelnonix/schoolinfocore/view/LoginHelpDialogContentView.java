/*
 * Builds the body of a login help dialog. Styled HTML is shown in a WebView, with a dismiss button
 * and an optional log-out button. Button theming happens once the views are bound. load then
 * stores the dialog, shows or hides log-out, wraps the HTML with a link color rule and loads it.
 * load also installs a WebViewClient that turns mailto links into an email intent and tel links
 * into a call, and keeps every navigation inside the view. load must run after the views are
 * bound, since it uses the WebView and buttons.
 */
package com.pelnonix.schoolinfocore.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.LogoutService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.login_help_dialog_content)
public class LoginHelpDialogContentView extends LinearLayout {

    @Bean
    protected LogoutService logoutService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.loginHelpWebView)
    protected WebView webView;

    @ViewById(R.id.loginHelpDismissButton)
    protected Button dismissButton;

    @ViewById(R.id.loginHelpLogOutButton)
    protected Button logOutButton;

    /**
     * Null until load runs, so clicks made earlier do not dismiss anything.
     */
    private MaterialDialog dialog;

    public LoginHelpDialogContentView(Context context) {
        super(context);
    }

    @Click(R.id.loginHelpDismissButton)
    protected void onDismissClick() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Click(R.id.loginHelpLogOutButton)
    protected void onLogOutClick() {
        // Logs out first, then closes the dialog if one was given.
        logoutService.logout();
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @AfterViews
    protected void afterViewsLoginHelpDialogContentView() {
        appThemeService.setLoginDialogButtonTheme(dismissButton);
        appThemeService.setLoginDialogButtonTheme(logOutButton);
    }

    /**
     * isDrawerFunction controls whether the log-out button is shown. linkColor becomes the CSS
     * color of anchors in the HTML.
     */
    public void load(final Activity activity, MaterialDialog dialog, String htmlText, int linkColor, boolean isDrawerFunction) {
        this.dialog = dialog;

        logOutButton.setVisibility(isDrawerFunction ? VISIBLE : GONE);

        String colorString = Utils.convertColorToHexString(linkColor);
        // For example, if linkColor converts to "#FF0000", the rule is "a { color: #FF0000 }".
        String styles = "a { color: " + colorString + " }";

        htmlText = Utils.getHtmlWrapperForLoginHelp(htmlText, styles);

        WebViewHelper.setSiaDefaults(webView);
        WebViewHelper.loadSiaContent(webView, htmlText);

        webView.getSettings().setDisplayZoomControls(false);
        // Both overloads return true on every path, so the WebView never navigates away from the
        // loaded help content. Links are only turned into external actions.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url == null) return true;

                // Matches only URLs whose scheme is "mailto:".
                if(MailTo.isMailTo(url)) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = Utils.getEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    return true;
                }
                else if(url.contains("tel:")) {
                    // Removes every "tel:" occurrence, so "tel:123" becomes "123" before the call.
                    String phoneNumber = url.replace("tel:", "");

                    Utils.callNumber(activity, phoneNumber);
                    return true;
                }

                return true;
            }

            // This request-based overload is used on API 24 and above. Older versions use the
            // string overload above with the same handling.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                if(request == null) return true;

                String url = request.getUrl().toString();
                if(url == null) return true;

                if(MailTo.isMailTo(url)) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = Utils.getEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    return true;
                }
                else if(url.contains("tel:")) {
                    String phoneNumber = url.replace("tel:", "");

                    Utils.callNumber(activity, phoneNumber);
                    return true;
                }

                return true;
            }
        });
    }
}
