/*
 * Shows a screen holding a RadarChartView. newInstance starts it with an empty extras bundle and
 * the clear-top and clear-task flags. onCreate only inflates the layout and asks the chart to
 * redraw.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvirix.frwe.MFragmentActivity;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.view.RadarChartView;

public class XCLChartActivity extends MFragmentActivity {

    public static void newInstance(Context context) {
        Intent it = new Intent(context, XCLChartActivity.class);
        Bundle bundle = new Bundle();
        it.putExtras(bundle);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(it);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xclchart);

      RadarChartView chart = (RadarChartView) findViewById(R.id.radar_chart);

      chart.invalidate();
    }
}
