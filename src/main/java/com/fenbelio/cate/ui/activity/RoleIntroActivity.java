/*
 * Shows a full-screen introduction image for one of five roles and closes when its button is
 * tapped. newInstance passes the role number as an int extra, and onCreate maps 1 to 5 to a
 * drawable. Any other number keeps whatever image the layout sets. Tapping the button or pressing
 * back finishes the screen without setting a result.
 */
package com.fenbelio.cate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvirix.frwe.MActivity;
import com.fenbelio.cate.R;

/**
 * 身份简介
 */
public class RoleIntroActivity extends MActivity {

    public static void newInstance(Activity activity, int type) {
        Intent intent = new Intent(activity, RoleIntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", type);
        intent.putExtras(bd);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_intro);

        ImageView img = (ImageView) findViewById(R.id.role_intro_img);
        int role = getIntent().getExtras().getInt("extra_flag");
        // The role numbers are those sent by the caller, and there is no case for 0 or for numbers
        // above 5.
        switch (role) {
            case 1:
                img.setImageDrawable(getResources().getDrawable(R.drawable.role_foodie_intro));
                break;
            case 2:
                img.setImageDrawable(getResources().getDrawable(R.drawable.role_buying_intro));
                break;
            case 3:
                img.setImageDrawable(getResources().getDrawable(R.drawable.role_cook_intro));
                break;
            case 4:
                img.setImageDrawable(getResources().getDrawable(R.drawable.role_popul_intro));
                break;
            case 5:
                img.setImageDrawable(getResources().getDrawable(R.drawable.role_repor_intro));
                break;
        }

        findViewById(R.id.role_intro_btn).setOnClickListener(onClickListener);
    }

    /**
     * Checks the view id, so it reacts only to role_intro_btn, even if the listener is attached to
     * other views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.role_intro_btn:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
