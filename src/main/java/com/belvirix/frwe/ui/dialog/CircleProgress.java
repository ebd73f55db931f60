/*
 * Progress dialog using the mDialog style, with cancelability fixed at construction. After init
 * finds the message text and background container, callers can change the text (chainable), the
 * background resource, and how strongly the window behind is dimmed.
 */
package com.belvirix.frwe.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.frwe.R;

public class CircleProgress extends Dialog {

	private TextView mProcessingText = null;
	private LinearLayout LLy_bg = null;

	public CircleProgress(Context context, boolean cancelable) {
		super(context, R.style.mDialog);
		init(cancelable);
	}

	private void init(boolean cancelable) {
		setCancelable(cancelable);
		setContentView(R.layout.dialog_progress_loop);

		mProcessingText = (TextView) this.findViewById(R.id.dialog_process_text);
		LLy_bg = (LinearLayout) this.findViewById(R.id.dialog_bg);
	}

	/**
	 * 设置dialog的模糊程度
	 * @param dimAmount 模糊程度0~1
	 */
	public void setDimAmount(float dimAmount) {
		// Reads the window's current layout params, changes only dimAmount, and writes them back
		// so other attributes are kept.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount = dimAmount;
		dialogWindow.setAttributes(lp);
	}
	
	public void setBackground(int ResId){
		LLy_bg.setBackgroundResource(ResId);
	}
	
	public CircleProgress setText(int resId) {
		mProcessingText.setText(resId);
		return this;
	}

	public CircleProgress setText(CharSequence text) {
		mProcessingText.setText(text);
		return this;
	}

}
