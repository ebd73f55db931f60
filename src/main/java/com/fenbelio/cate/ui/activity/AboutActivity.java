/*
 * Shows an About screen with a custom action bar, whose back button closes it, and a version line
 * built from a string resource followed by the app's version name.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;

public class AboutActivity extends MActivity {

    /**
     * Starts the screen from any Context; the attached bundle is empty, so onCreate reads no
     * extras.
     */
    public static void newInstance(Context context) {

        Intent intent = new Intent(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);

        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        // Must follow setContentView, since initView looks up views in the inflated layout.
        initView();

    }

    private void initView() {
        initActionbar();
        TextView version = (TextView) findViewById(R.id.version);
        // Label and version are joined with no separator, so any spacing must come from the
        // resource text.
        version.setText(getString(R.string.about_version) + AppContext.getInstance().getVersionName());

    }

    private void initActionbar() {

        ActionBar actionbar = getActionBar();
        // getActionBar returns null when the theme has no action bar, and then the title and back
        // button are not set up.
        if (actionbar != null) {

            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_about);

            View back = view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


}
