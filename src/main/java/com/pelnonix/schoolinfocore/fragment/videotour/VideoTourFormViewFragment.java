package com.pelnonix.schoolinfocore.fragment.videotour;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.ShowVideoSurveyVideoView;
import com.pelnonix.schoolinfocore.infrastructure.FileUploadWebChromeClient;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_video_tour_form_view)
public class VideoTourFormViewFragment extends VideoTourFragmentBase {
    /**
     * Prefix that a form page navigates to in order to report a result. The text after it is
     * compared against submitsuccess and submiterror.
     */
    private static final String SIA_CALLBACK = "siacallback://";

    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.videoTourFormViewContainer)
    protected LinearLayout container;

    @ViewById(R.id.videoTourSurveyButtonContainer)
    protected LinearLayout formButtonContainer;

    @ViewById(R.id.videoTourSurveyWebView)
    protected WebView webView;

    @ViewById(R.id.videoTourSurveySubmitButton)
    protected Button submitButton;

    @ViewById(R.id.videoTourSurveyWatchAgainButton)
    protected Button watchAgainButton;

    /**
     * Built on the first success only and reused for every later success.
     */
    private MaterialDialog submitSuccessDialog;
    /**
     * Assigned only in initWebView, so it stays null when there is no form. Both result callbacks
     * check it before use.
     */
    private FileUploadWebChromeClient webChromeClient;
    /**
     * Set in the after-views hook from the node's form URL. It decides what the submit button does
     * and whether keyboard events hide the buttons.
     */
    private boolean hasForm;
    private VideoTourDataNode videoTourDataNode;

    /**
     * Must be called before the view is created, because afterViewsVideoTourFormViewFragment reads
     * the node without a null check.
     */
    public void setVideoTourDataNode(VideoTourDataNode videoTourDataNode) {
        this.videoTourDataNode = videoTourDataNode;
    }

    @Click(R.id.videoTourSurveySubmitButton)
    protected void onSubmitClick() {
        // With a form, both buttons are disabled first, so a second tap cannot start another
        // submit; only onSubmitError turns them back on. Without a form, the action depends on the
        // video count, matching the label chosen in the after-views hook.
        if (hasForm) {
            setButtonsEnabled(false);
            AnimationHelper.animateClick(submitButton, () -> webView.loadUrl("javascript:submit();"));
        } else if (videoTourActivity.getVideoCount() == 1) {
            videoTourActivity.skipVideoTour();
        } else {
            videoTourActivity.onBackPressed();
        }
    }

    @Click(R.id.videoTourSurveyWatchAgainButton)
    protected void onWatchAgainClick() {
        // Only posts the event. Whatever shows the video again subscribes to
        // ShowVideoSurveyVideoView.
        AnimationHelper.animateClick(watchAgainButton, () -> Bus.post(new ShowVideoSurveyVideoView()));
    }

    @AfterViews
    protected void afterViewsVideoTourFormViewFragment() {
        appThemeService.setLoginButtonTheme(submitButton, true);
        appThemeService.setLoginButtonTheme(watchAgainButton, true);
        ImageUtils.setColorFilter(ContextCompat.getDrawable(videoTourActivity, R.drawable.fullscreen_icon), Color.WHITE);
        container.setBackgroundColor(videoTourActivity.getAppSettings().getAppTheme().getNavbarColor());
        // A null or empty form URL means there is no form, and this flag then drives the layout
        // choice below.
        hasForm = !StringUtils.isNullOrEmpty(videoTourDataNode.getFormUrl());

        if (hasForm) {
            // With a form, the buttons wrap their content under the WebView. Without one, the
            // WebView is GONE and the button container fills the parent.
            formButtonContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setVisibility(View.VISIBLE);
            initWebView();
        } else {
            webView.setVisibility(View.GONE);
            formButtonContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The label matches what onSubmitClick will do: the start-app text for a single video,
            // and go back otherwise.
            if (videoTourActivity.getVideoCount() == 1) {
                submitButton.setText(videoTourActivity.getStartAppButtonText());
            } else {
                submitButton.setText(getString(R.string.go_back));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the two calls paired, so keyboard
        // events reach the fragment only while it is resumed.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 is handled. Its result code and intent go to the chrome client, and
        // nothing happens if no form set that client up.
        if (requestCode == 1) {
            if (webChromeClient != null) {
                webChromeClient.handleFileSelection(resultCode, intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first grant result is examined. An empty array, as from an interrupted
            // request, is treated the same as a denial.
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (webChromeClient != null) {
                    webChromeClient.openFileChooserCall();
                }
            }
        }
    }

    private void initWebView() {
        // JavaScript must be on for the javascript:submit() call in onSubmitClick to reach the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);

        // setMixedContentMode exists only from API 21. Plain-HTTP scripts are blocked; plain-HTTP
        // images and media still load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkUrlLoading(url);
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request returns false, so the WebView handles the navigation itself.
                if (request == null) return false;
                String url = request.getUrl().toString();
                return checkUrlLoading(url);
            }
        });

        // The client holds this fragment. Its chooser and permission results come back through
        // onActivityResult and onRequestPermissionsResult above.
        webChromeClient = new FileUploadWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);

        String formUrl = getFormUrl();
        // getFormUrl returns null only when the node's URL is null, and hasForm already ruled that
        // out, so this check is only a guard.
        if (!StringUtils.isNullOrEmpty(formUrl)) {
            webView.loadUrl(formUrl);
        }
    }

    /**
     * Adds externalSubmit=true with the right separator. For example, an absolute URL ending in
     * /form?id=5 becomes /form?id=5&externalSubmit=true, and one ending in /form gets
     * ?externalSubmit=true.
     */
    private String getFormUrl() {
        if (videoTourDataNode.getFormUrl() == null) {
            return null;
        }

        String absoluteFormUrl = UrlUtils.getAbsoluteUrl(videoTourDataNode.getFormUrl());
        if (absoluteFormUrl.indexOf('?') > 0) {
            return absoluteFormUrl + "&externalSubmit=true";
        } else {
            return absoluteFormUrl + "?externalSubmit=true";
        }
    }

    private boolean checkUrlLoading(String url) {
        if (StringUtils.isNullOrEmpty(url)) return false;
        
        if (url.startsWith(SIA_CALLBACK)) {
            String result = url.replace(SIA_CALLBACK, "");

            if ("submitsuccess".equals(result)) {
                onSubmitSuccess();
                return true;
            } else if ("submiterror".equals(result)) {
                onSubmitError();
                return true;
            }
        }

        return false;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onSubmitSuccess() {
        // While paused, nothing is hidden or shown.
        if (paused) return;

        // INVISIBLE rather than GONE keeps the WebView's space, so the button container does not
        // shift.
        webView.setVisibility(View.INVISIBLE);

        // show success dialog
        if (submitSuccessDialog == null) {
            @ColorInt int navbarColor = videoTourActivity.getAppSettings().getAppTheme().getNavbarColor();
            Drawable iconDrawable = ContextCompat.getDrawable(videoTourActivity, R.drawable.info_icon);
            ImageUtils.setColorFilter(iconDrawable, navbarColor);

            String buttonText = videoTourActivity.getVideoCount() == 1 ? videoTourActivity.getStartAppButtonText() : getString(R.string.Ok);

            submitSuccessDialog = new MaterialDialog.Builder(videoTourActivity)
                    .title(R.string.thank_you)
                    .content(R.string.your_response_has_been_submitted)
                    .icon(iconDrawable)
                    .positiveColor(navbarColor)
                    .positiveText(buttonText)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        // With a single video the tour is skipped straight away. Otherwise the
                        // dialog is dismissed first and then the previous screen is restored.
                        if (videoTourActivity.getVideoCount() == 1) {
                            videoTourActivity.skipVideoTour();
                        } else {
                            // close dialog
                            submitSuccessDialog.dismiss();
                            // return to previous fragment
                            videoTourActivity.onBackPressed();
                        }
                    })
                    .build();

            submitSuccessDialog.show();
        } else if (!submitSuccessDialog.isShowing()) {
            submitSuccessDialog.show();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onSubmitError() {
        // Re-enables the buttons that onSubmitClick disabled, so the user can retry; the paused
        // check in setButtonsEnabled still applies.
        setButtonsEnabled(true);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setButtonsEnabled(boolean enabled) {
        // While paused the buttons keep their current state.
        if (paused) return;
        submitButton.setEnabled(enabled);
        watchAgainButton.setEnabled(enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardVisibilityChanged(KeyboardVisibilityChangedEvent event) {
        // The subclass nulls formButtonContainer in onDestroyView, hence the null check. Without a
        // form the buttons are the only content, so they are never hidden.
        if (formButtonContainer == null || !hasForm) return;

        // hide buttons if the keyboard is on the screen
        formButtonContainer.setVisibility(event.isVisible() ? View.GONE : View.VISIBLE);}
}
