package com.pelnonix.schoolinfocore.service;

import android.util.Log;

import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.ImageUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads chat attachments through api/files. Each method blocks on the network, so callers must
 * not be on the main thread, and returns the id the server gives the file, or null when the
 * upload failed.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FileUploaderService {

    private static final String TAG = "FileUploaderService";

    /**
     * Name of the multipart part that carries the file.
     */
    private static final String FILE_PART_NAME = "file";

    private static final String JPEG_MIME_TYPE = "image/jpeg";

    @Bean
    protected ApiClient apiClient;

    /**
     * Sends the file as it is. A null mimeType sends the part without a content type.
     */
    public String uploadFile(String filePath, String mimeType) {
        File file = new File(filePath);
        RequestBody body = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, file);
        return upload(MultipartBody.Part.createFormData(FILE_PART_NAME, file.getName(), body));
    }

    /**
     * Sends the image as a JPEG no larger than AppConfig.MAX_IMAGE_SIZE on its longer side and
     * turned upright from its EXIF orientation. The file name keeps the original name with a
     * ".jpg" extension. An image that cannot be decoded is not sent and gives null.
     */
    public String uploadImage(String filePath) {
        byte[] imageBytes = ImageUtils.getResizedImageBytesFromPath(filePath, AppConfig.MAX_IMAGE_SIZE);
        if (imageBytes == null) {
            return null;
        }
        RequestBody body = RequestBody.create(MediaType.parse(JPEG_MIME_TYPE), imageBytes);
        return upload(MultipartBody.Part.createFormData(FILE_PART_NAME, getJpegFileName(filePath), body));
    }

    private String upload(MultipartBody.Part filePart) {
        try {
            Call<String> call = apiClient.instance().uploadFile(filePart, null);
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            Log.w(TAG, "Upload failed: HTTP " + response.code());
        } catch (Exception e) {
            Log.e(TAG, "Upload failed", e);
        }
        return null;
    }

    /**
     * "/pics/IMG_1.png" gives "IMG_1.jpg", and "/pics/photo" gives "photo.jpg".
     */
    private static String getJpegFileName(String filePath) {
        String name = new File(filePath).getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > 0) {
            name = name.substring(0, dotIndex);
        }
        return name + ".jpg";
    }
}
