/*
 * Maps image names to files in the app's private folders through Context.getDir. For each folder
 * it offers save, read, delete and age-based pruning. It also decodes pictures from content URIs
 * and URLs and rotates or shrinks them to JPEG bytes. All paths come from one helper, so a name
 * resolves to the same file for exists, save, read and delete. Those helpers turn away null names
 * with false, null or no action.
 */
package com.lge.sns.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The app keeps downloaded images in three private folders: "profile" (avatars, named by the
 * avatar_file column), "media" (photo thumbnails) and "attach" (feed attachment thumbnails), i.e.
 * /data/data/com.lge.sns/app_profile, app_media and app_attach. No method throws; failures are
 * logged and give false or null.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String PROFILE = "profile";
    private static final String MEDIA = "media";
    private static final String ATTACH = "attach";
    // Files not written for this long are pruned by the deleteOld*Files calls.
    private static final long OLD_FILE_AGE = 7 * 24 * 60 * 60 * 1000L;
    // Pictures decoded from a Uri are sampled down until both sides fit this.
    private static final int MAX_DECODE_SIZE = 2048;

    private static File file(String dir, String name, Context context) {
        // getDir creates the folder when it is missing, so callers never need to create it first.
        return new File(context.getDir(dir, Context.MODE_PRIVATE), name);
    }

    /** The file an avatar of this name is saved to (urlToProfileFile). */
    public static File getProfileFile(String name, Context context) {
        return file(PROFILE, name, context);
    }

    /** The file a thumbnail of this name is saved to (urlToMediaFile). */
    public static File getMediaFile(String name, Context context) {
        return file(MEDIA, name, context);
    }

    public static boolean existsFile(String dir, String name, Context context) {
        // isFile is false for a missing path or a directory, so only a real file counts.
        return name != null && file(dir, name, context).isFile();
    }

    public static boolean existsProfileFile(String name, Context context) {
        return existsFile(PROFILE, name, context);
    }

    public static boolean existsMediaFile(String name, Context context) {
        return existsFile(MEDIA, name, context);
    }

    private static boolean saveFile(String dir, byte[] data, String name, Context context) {
        if (data == null || name == null) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // FileOutputStream truncates an existing file, so saving under the same name replaces
            // the old image.
            os = new FileOutputStream(file(dir, name, context));
            os.write(data);
            return true;
        } catch (Exception e) {
            Logging.w(TAG, "saveFile " + dir + "/" + name, e);
            // The partly written file is removed so that later exists checks do not report a
            // broken image as cached.
            file(dir, name, context).delete();
            return false;
        } finally {
            // Close failures are ignored, and the result of the write stands.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * The given bytes are stored as they are; nothing here checks that they form an image.
     */
    public static boolean urlToProfileFile(byte[] data, String name, Context context) {
        return saveFile(PROFILE, data, name, context);
    }

    public static boolean urlToMediaFile(byte[] data, String name, Context context) {
        return saveFile(MEDIA, data, name, context);
    }

    public static boolean urlToFeedFile(byte[] data, String name, Context context) {
        return saveFile(ATTACH, data, name, context);
    }

    private static Bitmap readBitmap(String dir, String name, Context context) {
        if (name == null) {
            return null;
        }
        // decodeFile gives null for a missing or undecodable file, so a cache miss needs no
        // separate exists check.
        return BitmapFactory.decodeFile(file(dir, name, context).getPath());
    }

    public static Bitmap getBitmapFromProfileFile(String name, Context context) {
        return readBitmap(PROFILE, name, context);
    }

    public static Bitmap getBitmapFromMediaFile(String name, Context context) {
        return readBitmap(MEDIA, name, context);
    }

    /**
     * Scaled to width x height when both are positive.
     */
    public static Bitmap getBitmapFromMediaFile(String name, Context context, int width, int height) {
        Bitmap bitmap = readBitmap(MEDIA, name, context);
        if (bitmap != null && width > 0 && height > 0) {
            // Scaling ignores the aspect ratio: a 400x300 file asked for at 100x100 comes out
            // stretched to 100x100.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromAttachmentFile(String name, Context context) {
        return readBitmap(ATTACH, name, context);
    }

    private static void deleteFile(String dir, String name, Context context) {
        if (name != null) {
            file(dir, name, context).delete();
        }
    }

    public static void deleteProfileFile(String name, Context context) {
        deleteFile(PROFILE, name, context);
    }

    public static void deleteMediaFile(String name, Context context) {
        deleteFile(MEDIA, name, context);
    }

    public static void deleteProfileFiles(List<String> names, Context context) {
        // names itself must not be null; null entries in it are skipped by deleteFile.
        for (String name : names) {
            deleteFile(PROFILE, name, context);
        }
    }

    public static void deleteMediaFiles(List<String> names, Context context) {
        for (String name : names) {
            deleteFile(MEDIA, name, context);
        }
    }

    /**
     * Deletes the files in dir last written before the given time (Long.MAX_VALUE: all).
     */
    private static void deleteFilesBefore(String dir, long time, Context context) {
        // listFiles gives null when the folder cannot be listed.
        File[] files = context.getDir(dir, Context.MODE_PRIVATE).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files are removed and subfolders are left. With Long.MAX_VALUE every file
            // qualifies, since lastModified is always smaller.
            if (f.isFile() && f.lastModified() < time) {
                f.delete();
            }
        }
    }

    public static void deleteAllProfileFiles(Context context) {
        deleteFilesBefore(PROFILE, Long.MAX_VALUE, context);
    }

    public static void deleteAllMediaFiles(Context context) {
        deleteFilesBefore(MEDIA, Long.MAX_VALUE, context);
    }

    public static void deleteOldProfileFiles(Context context) {
        // The cutoff is now minus 604,800,000 ms, so a file written eight days ago is deleted and
        // one from six days ago is kept.
        deleteFilesBefore(PROFILE, System.currentTimeMillis() - OLD_FILE_AGE, context);
    }

    public static void deleteOldMediaFiles(Context context) {
        deleteFilesBefore(MEDIA, System.currentTimeMillis() - OLD_FILE_AGE, context);
    }

    public static void deleteOldAttachFiles(Context context) {
        deleteFilesBefore(ATTACH, System.currentTimeMillis() - OLD_FILE_AGE, context);
    }

    /**
     * Decodes a content: or file: picture, sampled down by powers of two until both sides fit
     * MAX_DECODE_SIZE. length is the size the caller knows (0 or less: unknown) and only logged.
     */
    public static Bitmap uriToBitmap(Uri uri, int length, Context context) {
        Logging.d(TAG, "uriToBitmap " + uri + ", length " + length);
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            opts.inJustDecodeBounds = true;
            // Each decode opens a new stream, since the bounds pass has consumed the first one.
            decode(uri, opts, context);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Example: a 5000x3000 picture tries sample size 1 (5000 wide), then 2 (2500), then 4
            // (1250 by 750), which fits, so it decodes at about 1250x750.
            while (opts.outWidth / opts.inSampleSize > MAX_DECODE_SIZE
                    || opts.outHeight / opts.inSampleSize > MAX_DECODE_SIZE) {
                opts.inSampleSize *= 2;
            }
            // The second pass can still give null, for example for an unsupported format, and that
            // null is returned as is.
            return decode(uri, opts, context);
        } catch (Exception e) {
            Logging.w(TAG, "uriToBitmap " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options opts, Context context) throws Exception {
        // Going through the content resolver handles both content: and file: URIs.
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
    }

    public static Bitmap getBitmapFromFile(Uri uri, Context context) {
        // A length of 0 only marks the size as unknown in the log.
        return uriToBitmap(uri, 0, context);
    }

    public static Bitmap getBitmapFromUrl(String url) {
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Logging.w(TAG, "getBitmapFromUrl " + url, e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static Bitmap getBitmapFromHTTP(String url) {
        // Same behaviour as getBitmapFromUrl, for any scheme that URL.openStream supports.
        return getBitmapFromUrl(url);
    }

    /**
     * JPEG bytes of the picture turned by orientation degrees and scaled to width x height when
     * both are positive, otherwise so that its longer side is at most maxSize. null bitmap gives
     * null.
     */
    public static byte[] resizePhoto(Bitmap bitmap, int maxSize, int width, int height, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        float sx = 1f;
        float sy = 1f;
        // An explicit width and height win over maxSize and may change the aspect ratio.
        if (width > 0 && height > 0) {
            sx = (float) width / bitmap.getWidth();
            sy = (float) height / bitmap.getHeight();
        } else if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            // One factor for both axes keeps the ratio: 4000x3000 with maxSize 1024 gives 0.256,
            // so the result is 1024x768. Pictures already within maxSize keep a scale of 1.
            sx = sy = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        }
        m.postScale(sx, sy);
        // Rotation comes after scaling, so width and height refer to the unrotated picture; at 90
        // degrees a 1024x768 result becomes 768x1024.
        m.postRotate(orientation);
        // The matrix produces the scaled and rotated copy; filtering smooths the resampling.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 90, which drops any alpha channel.
        result.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    /**
     * All bytes of the stream; a picture with a non-zero orientation is turned upright and
     * re-encoded as JPEG. A null stream or read failure gives an empty array.
     */
    public static byte[] readFile(InputStream is, int orientation) {
        // The stream is left open; the caller closes it.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while (is != null && (n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            Logging.w(TAG, "readFile", e);
            return new byte[0];
        }
        byte[] data = os.toByteArray();
        // The modulo treats 0, 360 and -360 alike as no turn; a value such as 90 or 270 causes a
        // decode and re-encode.
        if (orientation % 360 != 0 && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Data that is not a decodable image comes back unchanged, even when a rotation was
            // asked for.
            if (bitmap != null) {
                // Passing -1 for maxSize, width and height disables scaling, so only the rotation
                // applies and the size stays the same.
                return resizePhoto(bitmap, -1, -1, -1, orientation);
            }
        }
        return data;
    }
}
