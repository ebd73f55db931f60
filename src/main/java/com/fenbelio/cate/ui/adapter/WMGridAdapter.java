/*
 * Grid adapter that shows one square ImageView per asset file name, decoding the bitmap from the
 * assets each time a cell is bound. Views are reused when the recycled view is an ImageView. A
 * file that can't be opened leaves its cell empty, and the error is logged.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.To;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sticker images of the watermark editor: one square cell per file name under the asset folder
 * "wm/wm", in the order of the array. A null array gives no cells.
 */
public class WMGridAdapter extends BaseAdapter {

    /**
     * Each name is appended to this prefix, so "a.png" opens "wm/wm/a.png".
     */
    private static final String ASSET_DIR = "wm/wm/";

    private Context context;
    private String[] assetNames;
    private int size;

    public WMGridAdapter(Context context, String[] assetNames) {
        this.context = context;
        this.assetNames = assetNames;
        // The pixel size from To.dip2px(context, 64) is used for both width and height.
        this.size = To.dip2px(context, 64);
    }

    @Override
    public int getCount() {
        return assetNames == null ? 0 : assetNames.length;
    }

    @Override
    public Object getItem(int position) {
        return assetNames == null ? null : assetNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new ImageViews get the layout params and scale type; reused ones already have them.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_DIR + assetNames[position]);
            // decodeStream returns null for data it can't decode, which leaves the cell blank.
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            L.e(e);
            // Clearing the image stops a recycled view from showing the previous cell's picture.
            imageView.setImageBitmap(null);
        } finally {
            // The stream is closed whether decoding succeeded or not; a failure to close is only
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }
        return imageView;
    }
}
