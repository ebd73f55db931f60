/*
 * Non-cancelable dialog that dims the screen behind it by 0.7 and shows a title plus a message, a
 * text field, a city picker, or a caller-supplied view. Buttons come in two layouts: a single
 * button, or a left/right pair. Each show/hide helper sets both layouts' visibility together.
 * Button listeners are stored as view tags and dispatched by onClick. setEditMsg and
 * setCitySelect, however, replace the pair's click listeners with their own, so a later setLeftBtn
 * or setRightBtn there only changes the text. Setters return the dialog for chaining.
 */
package com.belvirix.frwe.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.frwe.R;
import com.belvirix.frwe.ui.view.citypicker.CityPicker;

public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView titleText = null;
	private TextView contentText = null;
	private EditText etxContent = null;
	private CityPicker pickerCity = null;
	private LinearLayout unityBtnLayout = null;
	private Button singleBtn = null;
	private LinearLayout multiBtnLayout = null;
	private Button leftBtn = null;
	private Button rightBtn = null;

	public ConfirmDialog(Context context) {
		super(context, R.style.mDialog);
		init();
	}

	private void init() {
		setCancelable(false);
		setContentView(R.layout.dialog_confirm);
		titleText = (TextView) this.findViewById(R.id.confirm_title);
		contentText = (TextView) this.findViewById(R.id.confirm_message);
		etxContent = (EditText) this.findViewById(R.id.confirm_edit_content);
		pickerCity = (CityPicker) this.findViewById(R.id.confirm_select_city);
		unityBtnLayout = (LinearLayout) this.findViewById(R.id.confirm_one_btn);
		singleBtn = (Button) this.findViewById(R.id.confirm_single);
		singleBtn.setOnClickListener(this);
		multiBtnLayout = (LinearLayout) this.findViewById(R.id.confirm_two_btn);
		leftBtn = (Button) this.findViewById(R.id.confirm_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) this.findViewById(R.id.confirm_right);
		rightBtn.setOnClickListener(this);


		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount = 0.7f;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// The listener comes from the clicked view's tag, set by setLeftBtn, setRightBtn or
		// setSingleBtn. A button with no tag does nothing. The dialog is not dismissed here, so a
		// listener that wants it closed must call dismiss itself.
		OnButtonClickListener listener = ((OnButtonClickListener) v.getTag());
		if (listener != null) {
			listener.onClick(v);
		}
	}

	public static interface OnButtonClickListener {
		void onClick(View v);
	}

	public static interface OnTextEditListener{
		void onEditResult(String value);
	}

	public static interface OnCitySelectListener{
		public void onSelectResult(String province, String city, String county);
	}

	public static final int NO_BUTTON = 0;
	public static final int ONE_BUTTON = 1;
	public static final int TWO_BUTTON = 2;

	/**
	 * 自定义View
	 * @param type 底部按钮数量
	 */
	public ConfirmDialog setCustomView(View mView, int type) {
		// Any other type value leaves both button layouts as they are.
		switch (type) {
			case NO_BUTTON:
				hideButtonLayout();
				break;
			case ONE_BUTTON:
				showSingleLayout();
				break;
			case TWO_BUTTON:
				showMultiLayout();
				break;
		}
		ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(ll);
		// Clears any previous children so that only mView remains in the container.
		LinearLayout content = (LinearLayout) findViewById(R.id.confirm_content);
		if (null != content) {
			content.removeAllViews();
			content.addView(mView);
		}
		assert content != null;
		// Each AutoCompleteTextView directly inside the container gets focus. Since only mView was
		// added, this matches mView itself when it is one, not its nested children.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AutoCompleteTextView) {
				AutoCompleteTextView actv = (AutoCompleteTextView) content.getChildAt(i);
				actv.setFocusable(true);
				actv.requestFocus();
				actv.setFocusableInTouchMode(true);
			}
		}
		return this;
	}

	/**
	 * 标题
	 */
	public ConfirmDialog setConfirmTitle(int text) {
		titleText.setText(text);
		return this;
	}

	public ConfirmDialog setConfirmTitle(String text) {
		// A null title hides the title view. A later non-null call only sets the text and does not
		// show it again.
		if (text == null) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(text);
		}
		return this;
	}

	/**
	 * 内容
	 * @param listener 选择后返回值
	 */
	public ConfirmDialog setEditMsg(final OnTextEditListener listener) {
		pickerCity.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		etxContent.setVisibility(View.VISIBLE);
		showMultiLayout();
		// Replaces the click listener attached in init, so this button no longer goes through
		// onClick and any tag set by setRightBtn is ignored. The dialog stays open after the
		// result is delivered.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditResult(etxContent.getText().toString());
			}
		});
		// The left button only dismisses, with no callback.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return this;
	}

	/**
	 * 内容
	 * @param listener 选择后返回值
	 */
	public ConfirmDialog setEditMsg(int left, int right, final OnTextEditListener listener) {
		pickerCity.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		etxContent.setVisibility(View.VISIBLE);
		showMultiLayout();
		rightBtn.setText(right);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditResult(etxContent.getText().toString());
			}
		});
		leftBtn.setText(left);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return this;
	}


	/**
	 * 城市选择
	 */
	public ConfirmDialog setCitySelect(final OnCitySelectListener listener, String province, String city, String county) {
		// Null or empty parts fall back to a fixed default province, city and county before the
		// picker is set.
		province = (province==null || province.isEmpty()) ? "广东省":province;
		city = (city==null || city.isEmpty()) ? "广州市":city;
		county = (county==null || county.isEmpty()) ? "天河区":county;
		pickerCity.setVisibility(View.VISIBLE);
		pickerCity.setDefaultAddress(province, city, county);
		contentText.setVisibility(View.GONE);
		etxContent.setVisibility(View.GONE);
		showMultiLayout();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker's selection is read at click time, not taken from the defaults passed
				// in.
				listener.onSelectResult(pickerCity.getProvince(), pickerCity.getCity(), pickerCity.getCounty());
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return this;
	}

	/**
	 * 内容
	 */
	public ConfirmDialog setMessage(String text) {
		// Shows the message view and hides the edit field, but leaves the city picker's visibility
		// unchanged.
		contentText.setVisibility(View.VISIBLE);
		etxContent.setVisibility(View.GONE);
		contentText.setText(text);
		return this;
	}

	/**
	 * 内容
	 */
	public ConfirmDialog setMessage(int text) {
		// Only sets the text; unlike the String overload, it does not change any visibility.
		contentText.setText(text);
		return this;
	}

	/**
	 * 右边按钮
	 */
	public ConfirmDialog setRightBtn(String text, OnButtonClickListener listener) {
		// Setting either side switches to the two-button layout and hides the single button.
		showMultiLayout();
		rightBtn.setText(text);
		rightBtn.setTag(listener);
		return this;
	}

	public ConfirmDialog setRightBtn(int text, OnButtonClickListener listener) {
		showMultiLayout();
		rightBtn.setText(text);
		rightBtn.setTag(listener);
		return this;
	}

	/**
	 * 左边按钮
	 */
	public ConfirmDialog setLeftBtn(String text, OnButtonClickListener listener) {
		showMultiLayout();
		leftBtn.setText(text);
		leftBtn.setTag(listener);
		return this;
	}

	public ConfirmDialog setLeftBtn(int text, OnButtonClickListener listener) {
		showMultiLayout();
		leftBtn.setText(text);
		leftBtn.setTag(listener);
		return this;
	}

	/**
	 * 单个按钮
	 */
	public ConfirmDialog setSingleBtn(int text, OnButtonClickListener listener) {
		showSingleLayout();
		singleBtn.setText(text);
		singleBtn.setTag(listener);
		return this;
	}

	/**
	 * Unlike the int overload, this does not call showSingleLayout, so the button appears only if
	 * the single layout is already visible.
	 */
	public ConfirmDialog setSingleBtn(String text, OnButtonClickListener listener) {
		singleBtn.setText(text);
		singleBtn.setTag(listener);
		return this;
	}

	private void showMultiLayout() {
		multiBtnLayout.setVisibility(View.VISIBLE);
		unityBtnLayout.setVisibility(View.GONE);
	}

	private void showSingleLayout() {
		multiBtnLayout.setVisibility(View.GONE);
		unityBtnLayout.setVisibility(View.VISIBLE);
	}

	private void hideButtonLayout() {
		multiBtnLayout.setVisibility(View.GONE);
		unityBtnLayout.setVisibility(View.GONE);
	}

	/**
	 * These getters return the inner views themselves, so callers can style or read them directly.
	 */
	public TextView getTitleView() {
		return titleText;
	}

	public TextView getContentView() {
		return contentText;
	}

	public EditText getEtxContent() {
		return etxContent;
	}
}
