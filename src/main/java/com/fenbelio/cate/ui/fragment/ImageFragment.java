/*
 * Shows one image as the fragment's whole view, sized from the screen width. The image is loaded
 * from a path through Universal Image Loader or taken from a drawable resource id. The two value
 * constructors store their input both in a field and in the arguments, and onCreateView reads the
 * arguments back before choosing the source. When a path is present it is used and the resource id
 * is ignored.
 */
package com.fenbelio.cate.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenbelio.cate.R;

public class ImageFragment extends MFragment {
    /**
     * Stays 0 when the fragment was built from a path, because getInt returns 0 for a missing key.
     */
    private int resId;
    private String path;

    public ImageFragment() {
        super();
    }

    /**
     * The values from these constructors are kept in the arguments too, so a fragment recreated
     * through the empty constructor reads them back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public ImageFragment(int resId) {
        super();
        this.resId = resId;
        Bundle bd = new Bundle();
        bd.putInt("extra_res", resId);
        setArguments(bd);
    }

    @SuppressLint("ValidFragment")
    public ImageFragment(String resSrc) {
        super();
        this.path = resSrc;
        Bundle bd = new Bundle();
        bd.putString("extra_path", resSrc);
        setArguments(bd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without arguments both fields keep their defaults, null and 0, so the resource branch
        // runs with id 0.
        if (getArguments() != null) {
            resId = getArguments().getInt("extra_res");
            path = getArguments().getString("extra_path");
        }
        ImageView img = new ImageView(getActivity());
        img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        if (path != null) {
            // The same placeholder drawable shows while loading, for an empty path and on failure.
            // Results are cached in memory and on disk and fade in over 100 ms.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.cate_show_default)
                    .showImageForEmptyUri(R.drawable.cate_show_default)
                    .showImageOnFail(R.drawable.cate_show_default).cacheInMemory(true)
                    .cacheOnDisk(true).resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(100)).considerExifParams(true).build();

            ImageLoader.getInstance().displayImage(path, img, options);
        }
        else {
            img.setImageResource(resId);
        }
        ImageUtils.setImageViewSize(img, PhoneUtils.getScreenWidth(), 1, 1);
        return img;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initMineData runs before super.onViewCreated. It only calls initView, whose body is
        // empty.
        initMineData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initMineData() {
        initView();
    }

    private void initView() {}

}
