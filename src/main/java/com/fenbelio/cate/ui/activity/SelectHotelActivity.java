/*
 * Shows a hotel-selection layout and nothing else: no listeners are set and setResult is never
 * called, so finishing hands the caller Android's default cancelled result.
 */
package com.fenbelio.cate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvirix.frwe.MFragmentActivity;
import com.fenbelio.cate.R;

public class SelectHotelActivity extends MFragmentActivity {
    public static int REQUEST_SELECT_HOTEL = 1021;

    /**
     * Starts for a result under REQUEST_SELECT_HOTEL with an empty extras bundle.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, SelectHotelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_SELECT_HOTEL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hotel);
    }
}
