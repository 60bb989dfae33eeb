/*
 * Downloads files into the app's external cache, records them through PreferencesManager as
 * DownloadedFile entries keyed by URL, and opens them through a FileProvider URI with an
 * ACTION_VIEW intent. There are two download routes: a plain HttpURLConnection for any URL
 * (downloadAndOpenGeneralFile and addDownloadedFile), and the API client's getFile, which uses an
 * id taken from the URL (downloadAndOpenSiaFile, finished by responseReceived and
 * writeResponseBodyToDisk). Each route broadcasts a progress-show intent before network work. It
 * broadcasts a hide intent on failure, and on success openFile's finally block sends it. Methods
 * marked @Background are run off the main thread by the generated subclass.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.DownloadedFile;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

import retrofit2.Response;

@EBean
public class FileService {

    @RootContext
    protected Context context;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected Toaster toaster;
    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * With saveFile set, a stored copy whose file still exists is opened without any network use,
     * and a record whose file has vanished is dropped. Without saveFile, the method always
     * downloads and records nothing.
     */
    @Background
    public void downloadAndOpenGeneralFile(String url, boolean saveFile) {
        if (saveFile) {
            DownloadedFile downloadedFile = preferencesManager.getDownloadedFile(url);
            if (downloadedFile != null) {
                File file = new File(downloadedFile.getLocalPath());
                if (file.exists()) {
                    openFile(downloadedFile);
                    return;
                } else {
                    preferencesManager.removeDownloadedFile(url);
                }
            }
        }

        // The checker shows its own toast when offline; the method simply stops.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        // From here on, every exit hides the progress again, either below on failure or through
        // openFile's finally block.
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        try {
            URL mUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // disposition starts empty, so a header without "filename=" gives an empty name
                // and falls through to the URL-based name.
                String disposition = "";
                String fileName = "";
                String mime = urlConnection.getContentType();

                String tmpFileName = urlConnection.getHeaderField("Content-Disposition");
                if (!(tmpFileName == null)) {
                    // The name is taken from the last "filename=" to the end of the header, e.g.
                    // "attachment; filename=report.pdf" gives "report.pdf".
                    int filenamePosition = tmpFileName.lastIndexOf("filename=");
                    if (filenamePosition >= 0) {
                        disposition = tmpFileName.substring(filenamePosition);
                    }
                    fileName = disposition.replace("filename=", "");
                }

                if (StringUtils.isNullOrEmpty(fileName)) {
                    // Falls back to the last path segment, e.g. ".../docs/a.pdf" gives "a.pdf"; a
                    // URL ending in "/" gives an empty name.
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                }

                if (StringUtils.isNullOrEmpty(fileName)) {
                    // Last fallback name is "download" followed by the current time to the second.
                    fileName = "download" + DateTime.now().toString("yyyy-MM-dd-HH-mm-ss");
                }

                InputStream input = urlConnection.getInputStream();
                // toLocalFileName turns separators into underscores so the name stays inside the
                // cache directory; an existing file of the same name is overwritten.
                String saveFilePath = context.getExternalCacheDir() + File.separator + toLocalFileName(fileName);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(saveFilePath);

                    int bytesRead;
                    // The body is copied in 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4096];
                    while ((bytesRead = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // Streams and connection are closed whether or not the copy succeeded; a copy
                    // error still reaches the outer catch, which hides progress and shows the
                    // toast.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    input.close();

                    urlConnection.disconnect();
                }

                DownloadedFile downloadedFile = new DownloadedFile(url, saveFilePath, mime);

                // Only saved downloads are recorded, so unsaved ones are downloaded again on the
                // next call even though the file stays in the cache.
                if (saveFile) {
                    preferencesManager.addDownloadedFile(downloadedFile);
                }

                openFile(downloadedFile);
            } else {
                // Any status other than 200 is treated as failure.
                ProgressIntentReceiver.broadcastProgressHideIntent(context);
                toaster.showToast(R.string.something_went_wrong_try_again);
            }
        } catch (Exception e) {
            // Covers a malformed URL, connection errors and copy errors alike.
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * Downloads and records a file without opening it, and never consults an existing record, so
     * each call downloads again. onError runs when offline or on an exception; for a non-200
     * status neither callback runs. Both callbacks run on the background thread.
     */
    @Background
    public void addDownloadedFile(String url, Runnable onSuccess, Runnable onError) {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            if(onError != null) onError.run();
            return;
        }

        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        try {
            URL mUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The file name is resolved and the body copied exactly as in
                // downloadAndOpenGeneralFile.
                String disposition = "";
                String fileName = "";
                String mime = urlConnection.getContentType();

                String tmpFileName = urlConnection.getHeaderField("Content-Disposition");
                if (!(tmpFileName == null)) {
                    int filenamePosition = tmpFileName.lastIndexOf("filename=");
                    if (filenamePosition >= 0) {
                        disposition = tmpFileName.substring(filenamePosition);
                    }
                    fileName = disposition.replace("filename=", "");
                }

                if (StringUtils.isNullOrEmpty(fileName)) {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                }

                if (StringUtils.isNullOrEmpty(fileName)) {
                    fileName = "download" + DateTime.now().toString("yyyy-MM-dd-HH-mm-ss");
                }

                InputStream input = urlConnection.getInputStream();
                String saveFilePath = context.getExternalCacheDir() + File.separator + toLocalFileName(fileName);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(saveFilePath);

                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    while ((bytesRead = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    input.close();

                    urlConnection.disconnect();
                }

                DownloadedFile downloadedFile = new DownloadedFile(url, saveFilePath, mime);
                // Unlike the general download, the record is always stored here.
                preferencesManager.addDownloadedFile(downloadedFile);

                if(onSuccess != null) onSuccess.run();
            } else {
                urlConnection.disconnect();
                ProgressIntentReceiver.broadcastProgressHideIntent(context);
            }
        } catch (Exception e) {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
            if(onError != null) onError.run();
        }
    }

    /**
     * Because this calls the three-argument overload, on the generated subclass the work is still
     * queued in the background.
     */
    public void downloadAndOpenSiaFile(final String targetUrl) {
        downloadAndOpenSiaFile(targetUrl, null, null);
    }

    /**
     * Example: "a/b\c.pdf" becomes "a_b_c.pdf".
     */
    private static String toLocalFileName(String fileName) {
        return fileName.replace("/", "_").replace("\\", "_");
    }

    /**
     * A stored copy whose file still exists is opened and reported as success. Otherwise the file
     * is fetched through the API by the id at the end of targetUrl, and success is judged by
     * whether a record was stored afterwards.
     */
    @Background
    public void downloadAndOpenSiaFile(final String targetUrl, Runnable successCallback, Runnable errorCallback) {
        DownloadedFile downloadedFile = preferencesManager.getDownloadedFile(targetUrl);
        if (downloadedFile != null) {
            File file = new File(downloadedFile.getLocalPath());
            if (file.exists()) {
                openFile(downloadedFile);
                if (successCallback != null) successCallback.run();
                return;
            } else {
                preferencesManager.removeDownloadedFile(targetUrl);
            }
        }

        if (!networkCheckerService.checkNetworkAndShowToast()) {
            if (errorCallback != null) errorCallback.run();
            return;
        }

        String fileId = null;

        try {
            // The id is the text after the last '/', cut at the last '?', e.g. ".../files/123?v=2"
            // gives "123"; a URL without '/' is used whole. A null targetUrl throws here, so
            // errorCallback runs and fileId stays null, which skips the request.
            fileId = targetUrl.substring(targetUrl.lastIndexOf('/') + 1);
            if (!StringUtils.isNullOrEmpty(fileId) && fileId.contains("?")) {
                fileId = fileId.substring(0, fileId.lastIndexOf("?"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorCallback != null) errorCallback.run();
        }

        if (fileId != null) {
            final String url = targetUrl;

            ProgressIntentReceiver.broadcastProgressShowIntent(context);

            // The request is enqueued asynchronously, so this method returns before the file
            // arrives.
            apiClient.instance().getFile(fileId).enqueue(new SimpleCallback<ResponseBody>() {
                @Override
                public void success(Response<ResponseBody> response) {
                    responseReceived(response, url);

                    // responseReceived returns nothing, so the stored record is the success
                    // signal. Any stale record was removed above, so a failed save leaves none and
                    // errorCallback runs.
                    if (preferencesManager.getDownloadedFile(url) != null) {
                        if (successCallback != null) successCallback.run();
                    } else if (errorCallback != null) {
                        errorCallback.run();
                    }
                }

                @Override
                public void error(Response<?> response, String errorString, Throwable e) {
                    // On a failed request, progress is hidden and a toast is shown before
                    // errorCallback runs.
                    ProgressIntentReceiver.broadcastProgressHideIntent(context);
                    toaster.showToast(R.string.something_went_wrong_try_again);

                    if (errorCallback != null) errorCallback.run();
                }
            });
        }
    }

    /**
     * Saves the API response under a name from Content-Disposition and opens it, but only when the
     * name's extension maps to a known MIME type. Example: for 'attachment; filename="a.pdf"',
     * dropping the last character keeps a trailing '=' from being found. The last '=' sits just
     * before '"a.pdf"', the quotes are then removed, the extension is "pdf", and MimeTypeMap gives
     * "application/pdf".
     */
    private void responseReceived(Response<ResponseBody> response, final String url) {
        String disposition = response.headers().get("Content-Disposition");
        String fileName = null;
        String extension = null;
        String mime = null;

        if (!StringUtils.isNullOrEmpty(disposition)) {
            fileName = disposition.substring(disposition.substring(0, disposition.length() - 1).lastIndexOf('=') + 1, disposition.length());
        }

        if (fileName != null) {
            fileName = fileName.replace("\"", "");
            fileName = fileName.replace("/", "_");
            fileName = fileName.replace("\\", "_");
            // A name without '.' yields the whole name as the extension, because lastIndexOf
            // returns -1.
            extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        }

        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        // A missing header, or an unknown extension, ends here with nothing written or recorded.
        if (mime == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
            toaster.showToast("Cannot open this file");
            return;
        }

        // fileName is not null here, since a MIME type could only be found from a name.
        final File file = writeResponseBodyToDisk(response.body(), fileName);
        if (file != null) {
            final DownloadedFile downloadedFile = new DownloadedFile(url, file.getAbsolutePath(), mime);
            preferencesManager.addDownloadedFile(downloadedFile);
            openFile(downloadedFile);
        } else {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * Writes the body into the external cache under fileName, replacing any file of that name, and
     * returns it, or null on any I/O error. If closing a stream throws after a successful copy,
     * that exception replaces the return and the outer catch yields null.
     */
    private File writeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            File dir = context.getExternalCacheDir();
            File file = new File(dir, fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                // Flushed before the streams are closed in finally.
                outputStream.flush();

                return file;
            } catch (IOException e) {
                return null;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The authority is the package name plus ".provider", and it must match the FileProvider
     * declared for the app. A file outside that provider's configured paths makes getUriForFile
     * throw, which lands in the generic catch. The read grant lets the viewer app open the content
     * URI, and finally hides progress for every outcome.
     */
    private void openFile(DownloadedFile downloadedFile) {
        try {
            File file = new File(downloadedFile.getLocalPath());
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, downloadedFile.getMime());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toaster.showToast(R.string.No_App_Found);
        } catch (Exception e) {
            toaster.showToast(R.string.something_went_wrong_try_again);
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
    }
}
