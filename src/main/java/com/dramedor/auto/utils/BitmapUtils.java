package com.dramedor.auto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Decoding images within a size bound, saving bitmaps as JPEG, share thumbnails and the place
 * recorded in a photo's EXIF data.
 */
public class BitmapUtils {

    /** WeChat refuses thumbnails over 32 KB. */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Decodes the file scaled down by a power of two so that it is not larger than maxWidth x
     * maxHeight more than needed; null when the file can't be decoded or a bound is not positive.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        return decodeBitmap(path, maxWidth, maxHeight);
    }

    /**
     * The image stored at path, or null when there is none.
     */
    public static Bitmap getBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * JPEG bytes for a share thumbnail, or null when the bitmap is missing or the bytes exceed the
     * thumbnail limit (the caller then tries a smaller bitmap).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] bytes = out.toByteArray();
        return bytes.length > MAX_THUMB_BYTES ? null : bytes;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean saveToPath(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    public static File saveToFile(Bitmap bitmap, File dir, String name) {
        File file = new File(dir, name);
        saveBitmap(bitmap, file.getAbsolutePath());
        return file;
    }

    /**
     * [recorded address (EXIF image description), latitude, longitude]; an entry is null when the
     * photo does not hold it.
     */
    public static ArrayList<Object> readExifLocation(String path) {
        ArrayList<Object> result = new ArrayList<>();
        String address = null;
        Float latitude = null;
        Float longitude = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            address = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                latitude = latLong[0];
                longitude = latLong[1];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.add(address);
        result.add(latitude);
        result.add(longitude);
        return result;
    }
}
