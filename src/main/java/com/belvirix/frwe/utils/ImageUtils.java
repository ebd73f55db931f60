/*
 * Static image helpers built on BitmapFactory, ExifInterface and Bitmap.compress. A thumbnail
 * usually takes its angle from getImageSpinAngle, then createImageThumbnail samples, scales and
 * rotates the bitmap and passes it to saveImage, which picks PNG or JPEG from the target name.
 * loadImageFromNetwork streams a URL into a file. The setImageViewSize overloads all end in
 * setImageViewSizeFixed, which edits the view's layout params or creates them. No state is kept
 * between calls.
 */
package com.belvirix.frwe.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片处理：读取尺寸与旋转角度、生成缩略图、保存与下载图片、按比例设置 ImageView 的大小。
 */
public class ImageUtils {

    /**
     * 读取图片 Exif 中的方向，返回需要顺时针旋转的角度：0、90、180 或 270。读取失败时为 0。
     */
    public static int getImageSpinAngle(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations, and a missing tag, fall through to the default
            // of 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            L.w("read exif of " + path + " failed: " + e);
        }
        return angle;
    }

    /**
     * 图片的原始尺寸 {宽, 高}（未按 Exif 旋转），不能解码时为 {0, 0}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds set, no pixels are allocated. A failed decode leaves the bounds
        // negative, and Math.max turns them into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * 生成缩略图：把 src 缩放为 width x height（按原始方向的宽高），再顺时针旋转 angle 度，以 JPEG 写入 dst。
     *
     * @param quality JPEG 质量，超出 0..100 的值按 0 或 100 处理
     * @throws IOException src 不能解码、尺寸无效或 dst 写入失败
     */
    public static void createImageThumbnail(String src, String dst, int width, int height, int angle,
                                            int quality) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("invalid thumbnail size " + width + "x" + height + " for " + src);
        }
        int[] size = getImageSize(src);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the largest power-of-two reduction that still covers the target size.
        int sample = 1;
        // For 4000x3000 to 800x600, sample 2 gives 2000x1500 and sample 4 gives 1000x750, and both
        // still cover the target. Sample 8 would give 500x375, so the decode uses 4. An
        // undecodable source has size {0, 0}, so the loop never runs and the decode below fails.
        while (size[0] / (sample * 2) >= width && size[1] / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(src, options);
        if (source == null) {
            throw new IOException("cannot decode image " + src);
        }
        Matrix matrix = new Matrix();
        // The factors come from the decoded bitmap, which inSampleSize has already shrunk, not
        // from the original size. For example, 1000x750 to 800x600 is 0.8 on each axis.
        matrix.postScale((float) width / source.getWidth(), (float) height / source.getHeight());
        if (angle % 360 != 0) {
            // Rotation is applied after scaling, so width and height describe the unrotated image.
            // With 90 or 270 the saved thumbnail is height by width.
            matrix.postRotate(angle);
        }
        Bitmap thumbnail = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try {
            saveImage(dst, thumbnail, quality);
        } finally {
            // createBitmap can return source itself when the matrix changes nothing, and this
            // check stops the same bitmap being recycled twice.
            if (thumbnail != source) {
                thumbnail.recycle();
            }
            source.recycle();
        }
    }

    /**
     * 新图片文件名，例如 "IMG_20150601_183005_123.jpg"
     */
    public static String getIMGName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * 下载图片到 path 指定的文件（上级目录不存在时创建）。使用 HttpURLConnection，遵从 http.proxyHost /
     * http.proxyPort 系统属性。
     *
     * @return 写好的文件
     * @throws IOException 网络错误或服务器返回的不是 2xx
     */
    public static File loadImageFromNetwork(String url, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connection gets 15 s to connect and 30 s between reads; either timeout ends in an
        // IOException.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = conn.getResponseCode();
            // A non-2xx status throws before the output file is opened, so no file is created for
            // it.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // disconnect runs even when the status check or the copy throws.
            conn.disconnect();
        }
        return file;
    }

    /**
     * 把图片写入 path。以 ".png" 结尾时存为 PNG，否则存为 JPEG。
     *
     * @param quality 压缩质量，超出 0..100 的值按 0 或 100 处理
     */
    public static void saveImage(String path, Bitmap bitmap, int quality) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The test ignores case, so "a.PNG" is saved as PNG; any other name, such as one ending in
        // ".webp", becomes JPEG.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            // compress reports failure by returning false, not by throwing, so that result is
            // turned into an IOException here. A quality of 150 is sent as 100, and -5 as 0.
            if (!bitmap.compress(format, Math.max(0, Math.min(100, quality)), out)) {
                throw new IOException("cannot encode image to " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 以屏幕宽度为宽，按 scaleW:scaleH 的比例设置高度
     */
    public static void setImageViewSize(ImageView view, int scaleW, int scaleH) {
        setImageViewSize(view, PhoneUtils.getScreenWidth(), scaleW, scaleH);
    }

    /**
     * 设置宽为 width，高按 scaleW:scaleH 的比例，即 width * scaleH / scaleW。例如 (300, 3, 4) 为 300x400。
     */
    public static void setImageViewSize(ImageView view, int width, int scaleW, int scaleH) {
        // Integer division truncates, so (100, 3, 4) gives a height of 133; a scaleW of 0 throws
        // ArithmeticException.
        setImageViewSizeFixed(view, width, width * scaleH / scaleW);
    }

    /**
     * 直接设置宽和高（像素）
     */
    public static void setImageViewSizeFixed(ImageView view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not been added to a parent may have no layout params, so plain
        // ViewGroup.LayoutParams are created. setLayoutParams then requests a new layout.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
