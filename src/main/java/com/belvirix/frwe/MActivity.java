/*
 * Base activity that registers itself with AppManager on create and hands itself back on destroy,
 * and reports resume and pause to the statistics and push SDKs. It wraps AsyncTaskUtils, Timer
 * scheduling and framework fragment transactions in short helpers. The image helpers launch album
 * pick, camera capture or crop with request codes 0, 1 and 2, remember the target URIs (saved
 * across recreation), and route the result through onActivityResult and setImageResult to one
 * static listener as a file Uri.
 */
package com.belvirix.frwe;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.AsyncTaskUtils;
import com.belvirix.frwe.utils.async.IAsyncErrHandler;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MActivity extends FragmentActivity {
    /**
     * Set in onCreate; null if used before super.onCreate has run in a subclass.
     */
    protected AppContext appContext = null;// 上下文
    protected Context context = null;
    protected Activity activity = null;// 当前活动
    protected Context c = null;
    protected Activity a = null;
    /**
     * Only setOrientation writes this; it defaults to false, but nothing locks to portrait until
     * setOrientation(false) is called.
     */
    protected boolean isOrientation;//页面是否允许横竖屏切换，默认false；

    /**
     * Output target for pick and capture and the source for crop; setImageResult uses it when the
     * result carries no Uri.
     */
    private Uri imgUri;
    /**
     * Crop output target; the fallback for request code 2 when the crop result carries no Uri.
     */
    private Uri thumbnailUri;

    /**
     * Static, so it is shared by every MActivity: the latest doSelectImage, doTackPhoto or
     * doCropImage call replaces it.
     */
    private static OnImageHandelListener onImageHandelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// rebuilt while the camera, album or crop was in front
            imgUri = savedInstanceState.getParcelable("imgUri");
            thumbnailUri = savedInstanceState.getParcelable("thumbnailUri");
        }
        context = c = this;
        activity = a = this;
        // The cast requires the manifest to declare AppContext as the application class; otherwise
        // it throws ClassCastException.
        appContext = (AppContext) getApplication();
        // Paired with finishActivity in onDestroy so AppManager's list follows the activity
        // lifecycle.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause calls below so each SDK sees matching resume and pause events.
        StatService.onResume(this);
        JPushInterface.onResume(this);//JPush统计代码
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with the restore in onCreate, this keeps both URIs when the activity is
        // recreated during pick, capture or crop.
        outState.putParcelable("imgUri", imgUri);
        outState.putParcelable("thumbnailUri", thumbnailUri);
    }

    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**************************
     * 异步任务
     *******************************************/
    protected <T> void doAsync(final AsyncTaskCallable<T> asyncCallable) {
        // Both overloads pass straight through to AsyncTaskUtils.
        AsyncTaskUtils.doAsync(asyncCallable);
    }

    protected <T> void doAsync(final AsyncTaskCallable<T> asyncCallable, final AsyncTaskUtils.OnProgressListener pProgressListener, final IAsyncErrHandler pAsyncErrHandler) {
        AsyncTaskUtils.doAsync(asyncCallable, pProgressListener, pAsyncErrHandler);
    }

    /*********************
     * 方便使用图片的方法,包括拍照,相册获取,裁剪
     **************************************/
    public interface OnImageHandelListener {
        /**
         * setImageResult ignores the boolean these return.
         */
        public boolean onSelectImage(Uri uri);

        public boolean onTackPhoto(Uri uri);

        public boolean onCropImage(Uri uri);
    }

    /**
     * 方便相册获取,使用
     *
     * @param imgUri
     */
    protected void doSelectImage(Uri imgUri, OnImageHandelListener listener) {
        this.imgUri = imgUri;
        // Request code 0 marks an album pick in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");// 相片类型
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, 0);
        MActivity.onImageHandelListener = listener;
    }

    /**
     * 方便拍照,使用
     *
     * @param imgUri
     */
    protected void doTackPhoto(Uri imgUri, OnImageHandelListener listener) {
        this.imgUri = imgUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // Request code 1 marks a capture; when the camera returns no data, setImageResult falls
        // back to imgUri, which the camera was told to write to.
        startActivityForResult(intent, 1);
        MActivity.onImageHandelListener = listener;
    }

    /**
     * 方便裁剪照片,使用
     *
     * @param srcUri       要裁剪的照片
     * @param thumbnailUri 裁剪出来的照片
     * @param scaleW       裁剪框宽度比例
     * @param scaleH       裁剪框高度比例
     * @param listener     对外接口回调
     */
    protected void doCropImage(Uri srcUri, Uri thumbnailUri, int scaleW, int scaleH, OnImageHandelListener listener) {
        this.imgUri = srcUri;
        this.thumbnailUri = thumbnailUri;
        // "return-data" false asks the crop activity to write to EXTRA_OUTPUT rather than return a
        // bitmap; aspectX/aspectY of 1 and 1 give a square frame, and 16 and 9 a wide one.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", scaleW);// 裁剪框比例
        intent.putExtra("aspectY", scaleH);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, thumbnailUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 2 marks a crop result.
        startActivityForResult(intent, 2);
        MActivity.onImageHandelListener = listener;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 0, 1 or 2 reaches setImageResult; cancels and other codes never
        // call the listener.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {// 拍照返回
            if (data != null) {
                Uri mImageUri = data.getData();
                setImageResult(mImageUri, requestCode);
            } else {
                setImageResult(null, requestCode);
            }
        } else if (requestCode == 0 && Activity.RESULT_OK == resultCode) {// 相册返回
            if (data != null) {
                Uri mImageUri = data.getData();
                setImageResult(mImageUri, requestCode);
            } else {
                setImageResult(null, requestCode);
            }
        } else if (requestCode == 2 && Activity.RESULT_OK == resultCode) {// 裁剪返回
            if (data != null) {
                Uri mImageUri = data.getData();
                setImageResult(mImageUri, requestCode);
            } else {
                setImageResult(null, requestCode);
            }
        }
    }

    /**
     * 将结果转换为文件Uri并回调监听器，结果为空时使用调用时传入的Uri
     */
    private void setImageResult(Uri mImageUri, int type) {
        // After the process was killed the static listener is gone, and the result is dropped.
        if (onImageHandelListener == null) return;
        switch (type) {
            case 0:
                // For example, a pick result with data but a null getData() leaves mImageUri null,
                // so the imgUri passed to doSelectImage is used.
                Uri selectedUri = (mImageUri == null ? imgUri : mImageUri);
                selectedUri = Uri.fromFile(new File(PathUtils.getPath(context, selectedUri)));
                onImageHandelListener.onSelectImage(selectedUri);
                break;
            case 1:
                Uri photoUri = (mImageUri == null ? imgUri : mImageUri);
                photoUri = Uri.fromFile(new File(PathUtils.getPath(context, photoUri)));
                onImageHandelListener.onTackPhoto(photoUri);
                break;
            case 2:
                // The crop falls back to thumbnailUri, the output target, not to the source image.
                Uri croppedUri = (mImageUri == null ? thumbnailUri : mImageUri);
                croppedUri = Uri.fromFile(new File(PathUtils.getPath(context, croppedUri)));
                onImageHandelListener.onCropImage(croppedUri);
                break;
        }
    }

    /**
     * 时间计时器
     */
    protected Timer doTimer(final Runnable pRunnable, final long delay) {
        // Each call creates its own Timer; the task runs on that Timer's thread, not the main
        // thread, and the returned Timer lets the caller cancel it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pRunnable.run();
            }
        }, delay);
        return timer;
    }

    /**
     * 时间计时器,进入主线程操作
     */
    protected Timer doTimerOnMain(final Runnable pRunnable, final long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the work if the activity is finishing by the time the delay ends, so no UI
                // code runs on a closing screen.
                if (!isFinishing()) {
                    runOnUiThread(pRunnable);
                }
            }
        }, delay);
        return timer;
    }

    /**
     * 添加Fragment
     */
    protected void addFragment(int containerViewId, Fragment fragment, String tag) {
        // Adding to the back stack lets a back press undo this add; commit only schedules the
        // transaction.
        getFragmentManager().beginTransaction()
                .add(containerViewId, fragment, tag).addToBackStack(null).commit();
    }

    protected void addFragment(Fragment fragment, String tag) {
        // Adds a fragment with no container view, found later by its tag.
        getFragmentManager().beginTransaction()
                .add(fragment, tag).addToBackStack(null).commit();
    }

    /**
     * 替换Fragment
     */
    protected void replaceFragment(int containerViewId, Fragment newFragment) {
        // Also on the back stack, so back restores the replaced fragment.
        getFragmentManager().beginTransaction()
                .replace(containerViewId, newFragment).addToBackStack(null).commit();
    }

    protected void replaceFragment(int containerViewId, Fragment newFragment, String tag) {
        getFragmentManager().beginTransaction()
                .replace(containerViewId, newFragment, tag).addToBackStack(null).commit();
    }

    /**
     * 删除Fragment
     */
    protected void removeFragment(Fragment fragment) {
        // Not added to the back stack, so back cannot undo a removal.
        getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * 获取Resources，为空时从context获取
     */
    @Override
    public Resources getResources() {
        // Falls back to context.getResources() only when the framework returns null.
        Resources rs = super.getResources();
        if (rs == null) {
            rs = context.getResources();
        }
        return rs;
    }

    public void setOrientation(boolean isOrientation) {
        this.isOrientation = isOrientation;
        // Passing true leaves the current requested orientation as it is; it does not unlock a
        // portrait lock set earlier.
        if (!isOrientation) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
