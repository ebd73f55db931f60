/*
 * Shows a PDF bundled in the app's assets in a PDFView, under a custom action bar titled with the
 * user agreement string whose back arrow closes the screen.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.joanzapata.pdfview.PDFView;
import com.fenbelio.cate.R;

/**
 * PDF页面
 */
public class MPDFActivity extends MFragmentActivity {
    /**
     * FLAG_ACTIVITY_NEW_TASK allows this to be started from a non-Activity Context such as the
     * application context.
     */
    public static void newInstance(Context c) {
        Intent i = new Intent(c, MPDFActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", 1);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpdf);
        initActionbar();
        PDFView pdfView = (PDFView) findViewById(R.id.pdf_view);
        // fromAsset resolves the name inside the app's assets folder, and load() starts rendering.
        pdfView.fromAsset("weeat_user_protocol.pdf").load();

    }


    /**
     * Skips all setup when the window has no action bar.
     */
    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.title_user_deal);
            v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
