/*
 * Lets file inputs in a WebView pick a file through the hosting fragment. Older WebViews call one
 * of the openFileChooser overloads, newer ones call onShowFileChooser. Each stores its callback,
 * and openFileChooserCall starts a picker activity for FILE_CHOOSER_RESULT_CODE.
 * handleFileSelection, fed the activity result, turns the picked content URI into a file URI
 * through FileUtils.getPath, answers the stored callback once, then clears both callbacks. Without
 * storage permission, onShowFileChooser only requests it, so the picker opens only if
 * openFileChooserCall is invoked after the grant.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.File;

public class FileUploadWebChromeClient extends WebChromeClient {

    /**
     * Both codes are 1, but one is used for an activity result and the other for a permission
     * result, so they are reported through separate callbacks.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private Fragment fragment;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    public FileUploadWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * acceptType and capture are ignored in every overload; the picker always accepts any type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        filePathCallback = uploadFile;
        openFileChooserCall();
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        filePathCallback = uploadFile;
        openFileChooserCall();
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        filePathCallback = uploadFile;
        openFileChooserCall();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        filePathCallbackLollipop = filePathCallback;

        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, FileUploadWebChromeClient.READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            openFileChooserCall();
        }

        // Returning true means the callback is owned here and must later be answered, which
        // handleFileSelection does, even if only with null.
        return true;
    }

    public void openFileChooserCall() {
        // API 19 and above use ACTION_OPEN_DOCUMENT limited to one openable file; older versions
        // fall back to a GET_CONTENT chooser of local content.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            fragment.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            fragment.startActivityForResult(Intent.createChooser(intent, "Select a file"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    public void handleFileSelection(int resultCode, Intent intent) {
        // The legacy callback is checked first; if both were set, only it is answered, though both
        // are cleared.
        if (filePathCallback != null) {
            Uri result = null;
            // A cancelled pick or missing data leaves result null, and null is delivered as "no
            // file".
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                // If the content URI cannot be resolved to a path, null is delivered even though
                // the user chose a file.
                String filePath = FileUtils.getPath(fragment.getActivity(), result);
                if (!StringUtils.isNullOrEmpty(filePath)) {
                    result = Uri.fromFile(new File(filePath));
                    filePathCallback.onReceiveValue(result);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }
        } else if (filePathCallbackLollipop != null) {
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                String filePath = FileUtils.getPath(fragment.getActivity(), result);
                if (!StringUtils.isNullOrEmpty(filePath)) {
                    result = Uri.fromFile(new File(filePath));
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallbackLollipop.onReceiveValue(null);
                }
            } else {
                filePathCallbackLollipop.onReceiveValue(null);
            }
        }
        // Clearing both fields makes each callback receive at most one value, and a late result
        // with no pending callback does nothing.
        filePathCallback = null;
        filePathCallbackLollipop = null;
    }
}
