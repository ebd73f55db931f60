/*
 * Opens a screen holding a WaterMarkView and adds two copies of the bundled default user icon to
 * it, one with the integer pair 100,100 and one with 300,300. It reads nothing from the starting
 * Intent, whose bundle is left empty.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belvirix.frwe.MActivity;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.view.WaterMarkView;

public class BuildWaterMarkV2 extends MActivity {
	public static void newInstance(Context c) {
		Intent intent = new Intent(c, BuildWaterMarkV2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		c.startActivity(intent);
	}

	private WaterMarkView waterMarkView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wm);
		initView();
	}

	private void initView() {
		waterMarkView = (WaterMarkView) findViewById(R.id.wm);

		waterMarkView.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon), 100, 100);
		waterMarkView.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon), 300, 300);
	}
}
