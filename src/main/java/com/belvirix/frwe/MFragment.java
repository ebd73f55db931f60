/*
 * Base support-library fragment with the same async, timer and image pick/capture/crop helpers as
 * MActivity, but with its own static listener. It reports page start and end to the statistics SDK
 * under the name set by setPageName. It takes the AppContext and restores saved URIs in
 * onActivityCreated. Results of the launches come back to this fragment's onActivityResult, are
 * turned into file URIs, and go to the listener.
 */
package com.belvirix.frwe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.AsyncTaskUtils;
import com.belvirix.frwe.utils.async.IAsyncErrHandler;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MFragment extends Fragment {
    /**
     * Assigned in onActivityCreated, so it is still null in onAttach, onCreate and onCreateView.
     */
    protected AppContext application = null;// 上下文
    private Uri imgUri;
    private Uri thumbnailUri;

    /**
     * Stays null until setPageName is called; set it before onResume so start and end report the
     * same name.
     */
    private String pageName;

    /**
     * Static and separate from MActivity's listener; the latest helper call from any MFragment
     * replaces it.
     */
    private static OnImageHandelListener onImageHandelListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {// rebuilt while the camera, album or crop was in front
            imgUri = savedInstanceState.getParcelable("imgUri");
            thumbnailUri = savedInstanceState.getParcelable("thumbnailUri");
        }
        // The activity exists by onActivityCreated, so getActivity() is not null here.
        application = (AppContext) getActivity().getApplication();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onActivityCreated so both URIs survive recreation while the
        // camera, album or crop is in front.
        outState.putParcelable("imgUri", imgUri);
        outState.putParcelable("thumbnailUri", thumbnailUri);
    }

    protected void initMineData() {

    }

    protected <T> void setPageName(Class<T> clazz) {
        // getSimpleName drops the package, so a fragment class named HomeFragment reports the page
        // name "HomeFragment".
        pageName = clazz.getSimpleName();
    }

    /**
     * 视图
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the base Fragment's result; subclasses override this to supply their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fragment 生命周期
     */
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, using the same pageName.
        StatService.onPageEnd(getActivity(), pageName);
    }

    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), pageName);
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
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");// 相片类型
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with request code 0.
        startActivityForResult(intent, 0);
        MFragment.onImageHandelListener = listener;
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
        // Request code 1; a null result falls back to imgUri, the camera's output target.
        startActivityForResult(intent, 1);
        MFragment.onImageHandelListener = listener;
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
        // "return-data" false makes the crop write to thumbnailUri rather than return a bitmap;
        // request code 2 follows.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", scaleW);// 裁剪框比例
        intent.putExtra("aspectY", scaleH);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, thumbnailUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
        MFragment.onImageHandelListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels and request codes other than 0, 1 and 2 are ignored and never reach the
        // listener.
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
                // When the result has no Uri, the imgUri given to doSelectImage is used.
                Uri selectedUri = (mImageUri == null ? imgUri : mImageUri);
                selectedUri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), selectedUri)));
                onImageHandelListener.onSelectImage(selectedUri);
                break;
            case 1:
                Uri photoUri = (mImageUri == null ? imgUri : mImageUri);
                photoUri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), photoUri)));
                onImageHandelListener.onTackPhoto(photoUri);
                break;
            case 2:
                // The crop falls back to thumbnailUri, where the crop was told to write.
                Uri croppedUri = (mImageUri == null ? thumbnailUri : mImageUri);
                croppedUri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), croppedUri)));
                onImageHandelListener.onCropImage(croppedUri);
                break;
        }
    }

    /**
     * 时间计时器
     */
    protected Timer doTimer(final Runnable pRunnable, final long delay) {
        // Each call creates its own Timer; the task runs on that Timer's thread, and the returned
        // Timer can cancel it.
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
                // Skips the work when the fragment is no longer attached, because getActivity() is
                // then null.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(pRunnable);
                }
            }
        }, delay);
        return timer;
    }
}
