/*
 * Static helpers for picking, measuring, shrinking and re-encoding images. Pictures are chosen
 * through a system intent whose result comes back to the calling fragment's onActivityResult under
 * the given request code. Files are decoded with BitmapFactory. EXIF data read through
 * ExifInterface drives two things: the width-height swap in getImageSize and the pixel rotation in
 * getResizedImageBytesFromPath before JPEG encoding. Decoding and EXIF failures are printed or
 * turned into null or a default value rather than thrown.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.configuration.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    public static void openImagePicker(Fragment fragment, int code) {
        openImagePicker(fragment, code, false);
    }

    /**
     * Below KITKAT it uses ACTION_GET_CONTENT behind a chooser and ignores multipleImages. On
     * newer versions it uses ACTION_OPEN_DOCUMENT, limited to openable image documents, and passes
     * multipleImages as EXTRA_ALLOW_MULTIPLE.
     */
    public static void openImagePicker(Fragment fragment, int code, boolean multipleImages) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            fragment.startActivityForResult(Intent.createChooser(intent, "Select image"), code);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleImages);
            fragment.startActivityForResult(intent, code);
        }
    }

    /**
     * Shrinks the bitmap so its longer side equals maxPixelLength while keeping the aspect ratio.
     * It returns the same bitmap unchanged when maxPixelLength is zero or negative, or when both
     * sides already fit. Example: 4000x3000 with max 1000 gives ratio 1.333 and a result of
     * 1000x750.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxPixelLength) {
        if (maxPixelLength > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > maxPixelLength || height > maxPixelLength) {
                float ratio = (float)width / height;

                // At least one side exceeds maxPixelLength here, so this minimum always comes out
                // as maxPixelLength.
                int newDimension = Math.min(maxPixelLength, Math.max(width, height));
                // A ratio below 1 means the image is taller than wide, so height takes the target
                // length. Example: 1500x3000 with max 1000 gives round(1000*0.5) = 500 by 1000.
                if (ratio < 1) {
                    width = Math.round(newDimension * ratio);
                    height = newDimension;
                } else {
                    width = newDimension;
                    height = Math.round(newDimension / ratio);
                }

                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }

        return bitmap;
    }

    /**
     * Unlike getResizedImageBytesFromPath, no EXIF rotation is applied, so the bitmap keeps the
     * stored pixel orientation.
     */
    public static Bitmap getResizedBitmapFromPath(String path, int maxPixelLength) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            // Unable to decode bitmap
            return null;
        }

        return resizeBitmap(bitmap, maxPixelLength);
    }

    public static byte[] getResizedImageBytesFromPath(String path, int maxPixelLength) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            // Unable to decode bitmap
            return null;
        }

        bitmap = resizeBitmap(bitmap, maxPixelLength);

        // Rotation happens after resizing, so the matrix works on the smaller bitmap. A missing
        // EXIF block or tag counts as 1 (normal), which means no rotation.
        ExifInterface exifInterface = getExifInterface(path);
        int orientation = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;
        int rotation = exifOrientationToDegrees(orientation);
        if (rotation != 0){
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            // This builds a rotated copy in the pixels themselves. For example, 1000x750 rotated
            // 90 degrees becomes 750x1000, so the JPEG looks upright without needing an
            // orientation tag.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return getBytesFromBitmap(bitmap);
    }

    /**
     * Encodes as JPEG at quality 100 into memory; the result holds only pixel data, with no EXIF
     * orientation.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap){
        // Convert to byte array
        ByteArrayOutputStream stream = null;
        byte[] byteArray = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Returns null for a null uri or when opening or reading the stream throws IOException.
     * ExifInterface reads the stream in its constructor, so the try-with-resources close
     * afterwards is safe.
     */
    public static ExifInterface getExifInterface(Context context, Uri uri) {
        // There are Android OS-level bugs in retrieving EXIF data for
        // images identified by images with URIs. The work-around is to
        // create an input stream and pass to ExifInterface.
        // Need to call close()
        if (uri == null) {
            return null;
        }

        ExifInterface exifInterface = null;

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            exifInterface = new ExifInterface(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return exifInterface;
    }

    /**
     * Any exception, such as a missing or unreadable file, is printed and turned into null.
     */
    public static ExifInterface getExifInterface(String pathName) {
        try {
            return new ExifInterface(pathName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getImageOrientation(Context context, Uri imagePath){
        ExifInterface exifInterface = getExifInterface(context, imagePath);
        return getExifOrientation(exifInterface);
    }

    public static int getImageOrientation(String imagePath){
        ExifInterface exifInterface = getExifInterface(imagePath);
        return getExifOrientation(exifInterface);
    }

    /**
     * Falls back to 1 (normal) when there is no EXIF data or no orientation tag.
     */
    private static int getExifOrientation(ExifInterface exifInterface) {
        if (exifInterface == null) {
            return 1;
        }

        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    }

    /**
     * Resolves the uri to a file path through FileUtils.getPath and measures that file.
     */
    public static Size getImageSize(Context context, Uri imagePath) {
        return getImageSize(FileUtils.getPath(context, imagePath));
    }

    /**
     * Reads size from EXIF first, then falls back to a bounds-only decode. If both fail it returns
     * 0x0. The orientation default here is 0 (undefined), not the 1 used by getExifOrientation, so
     * an untagged image keeps its order.
     */
    public static Size getImageSize(String imagePath) {

        int width = 0;
        int height = 0;
        int orientation = 0;
        ExifInterface exifInterface = getExifInterface(imagePath);
        if (exifInterface != null) {
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        }

        if (width == 0 || height == 0) {
            // Fall back to the decoded image bounds
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated. decodeFile returns null in
            // this mode but fills outWidth and outHeight.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
            if (bmpFactoryOptions.outWidth > 0 && bmpFactoryOptions.outHeight > 0) {
                width = bmpFactoryOptions.outWidth;
                height = bmpFactoryOptions.outHeight;
            }
        }

        // Only undefined, normal, 180 and the two pure flips keep the order. Every other value
        // swaps it, e.g. 4000x3000 tagged ROTATE_90 returns Size(3000, 4000).
        return orientation == ExifInterface.ORIENTATION_UNDEFINED ||
                orientation == ExifInterface.ORIENTATION_NORMAL ||
                orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ?
                new Size(width, height) :
                new Size(height, width);
    }

    /**
     * Names the file by a timestamp to the second inside AppConfig.IMAGE_PATH. Two calls within
     * the same second get the same name, and the earlier file is deleted and recreated empty. An
     * IOException from createNewFile reaches the caller.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        FileUtils.createDirectoryIfNotExists(AppConfig.IMAGE_PATH);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File image = new File(AppConfig.IMAGE_PATH, imageFileName);
        if (image.exists()) {
            image.delete();
        }

        image.createNewFile();

        return image;
    }

    /**
     * SRC_ATOP paints the color only over the drawable's existing pixels and keeps their alpha; a
     * null drawable is ignored.
     */
    public static void setColorFilter(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }

        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Maps only the three pure rotations. Normal, undefined, flips, transpose and transverse all
     * give 0, so getResizedImageBytesFromPath leaves those images unrotated.
     */
    private static int exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }  else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
