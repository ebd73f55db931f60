/*
 * Decides where the app keeps files and turns picked-content Uris into local paths. The directory
 * getters use external storage when the Context offers it, fall back to internal storage, and
 * create folders when first used. The image-path helpers add a fresh, unused file name inside an
 * image subfolder. getPath tries the Uri's own path first, then media-store lookups through
 * getDocumentPath and getDataColumn. As a last step it copies the content into the cache with
 * copyToCache.
 */
package com.belvirix.frwe.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.belvirix.frwe.AppContext;
import com.belvirix.frwe.CommonData;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件路径工具。app 的目录在 app 私有的外部文件目录（不可用时为内部文件目录）下，缓存目录为 app 的外部缓存目录
 * （不可用时为内部缓存目录）。目录在取用时创建。
 */
public class PathUtils {

    /**
     * The name of the image subfolder, used for both the app image paths and the cache image
     * paths.
     */
    private static final String IMAGE_DIR = CommonData.PATH.IMAGE;

    /**
     * 把 Uri 转为本地文件路径。file Uri 直接取路径；content Uri（含 4.4 以后相册返回的文档 Uri）先查
     * 媒体库的 _data 列，查不到或文件不存在时把内容复制到缓存目录，返回复制出的文件路径。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Any scheme other than content, including file and a missing scheme, returns the Uri's
        // path part as it is.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // file:// and plain paths
            return uri.getPath();
        }
        String path;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else {
            path = getDataColumn(context, uri, null, null);
        }
        // A null lookup, or a path with no file behind it, falls back to copying the content into
        // the cache. That copy returns null on failure, and getPath passes the null on.
        if (path == null || !new File(path).exists()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    /**
     * 取 Uri 对应文件的绝对路径，4.4 以后相册返回的不是 "file:///" 开头的 Uri 也能处理。
     */
    public static String getAbsoluteUriPath(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path == null ? null : new File(path).getAbsolutePath();
    }

    /**
     * app 的目录，appName 为空时为 app 文件目录本身
     */
    public static File getAppDirectory(String appName) {
        Context context = AppContext.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, which is why there
        // is an internal fallback.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // A null or empty name resolves to root itself, because File(root, "") keeps the parent
        // path.
        return findOrCreateDir(root, appName == null ? "" : appName);
    }

    /**
     * app 的缓存目录
     */
    public static File getCacheDirectory() {
        Context context = AppContext.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * parent 下名为 name 的目录，不存在时创建。name 可以以 "/" 开头，例如 "/image"。
     */
    public static File findOrCreateDir(File parent, String name) {
        // java.io.File joins a child that starts with "/" as a subpath, so "/image" lands inside
        // parent, not at the filesystem root.
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * app 目录 dirName 的 image 子目录下一个新图片文件的路径（文件本身不创建），用于拍照、保存图片。
     */
    public static File getIMGFilePath(String dirName) {
        return newImageFile(findOrCreateDir(getAppDirectory(dirName), IMAGE_DIR));
    }

    /**
     * 缓存目录的 image 子目录下一个新图片文件的路径（文件本身不创建）。每次调用得到不同的文件，用于缩略图、裁剪结果。
     */
    public static File getIMGCachePath() {
        return newImageFile(findOrCreateDir(getCacheDirectory(), IMAGE_DIR));
    }

    private static File newImageFile(File dir) {
        String name = ImageUtils.getIMGName();
        File file = new File(dir, name);
        // Two calls within the same millisecond would otherwise share a name.
        int index = 1;
        // If "IMG_..._123.jpg" exists, the next try is "IMG_..._123_1.jpg", then "_2" and so on,
        // until a name is free.
        while (file.exists()) {
            file = new File(dir, name.replace(".jpg", "_" + index++ + ".jpg"));
        }
        return file;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        // Each document provider encodes its id in its own way, so the authority chooses the
        // decoding. Any other authority gives null, and getPath then falls back to copying.
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/Camera/a.jpg"
            String[] split = docId.split(":", 2);
            // Only the primary volume maps to a known root; ids on other volumes return null here.
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id carries the file path itself after the prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring("raw:".length());
            }
            try {
                // Otherwise the id is a numeric download row, looked up through the public
                // downloads table. A non-numeric id yields null.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // "image:1234"
            String[] split = docId.split(":", 2);
            Uri contentUri = null;
            // The text before ":" picks the media table, and the text after it becomes the _ID
            // selection argument. So "image:1234" queries the image table for row 1234.
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null && split.length == 2) {
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * Returns the _data value of the first row. It returns null when there is no row, no such
     * column, or when the query throws. The cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // The provider may not offer a _data column.
            L.w("no _data for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 content Uri 的内容复制为缓存目录中的图片文件，失败时返回 null
     */
    private static String copyToCache(Context context, Uri uri) {
        // The copy gets a ".jpg" name from getIMGCachePath whatever the content's real type is.
        File file = getIMGCachePath();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream returns null before the target file is opened, so nothing is written.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            L.e("copy " + uri + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Failures while closing are swallowed, so the result or exception already on its way still
     * stands.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
