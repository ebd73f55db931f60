/*
 * Dialog anchored at the bottom of the screen, with an optional title, up to two horizontal rows
 * of icon-and-label buttons, and a cancel text. Tapping the background or the cancel text
 * dismisses it. Title setters and setBottom return the dialog for chaining. setButtonListOne and
 * setButtonListTwo each build a private adapter, reveal their row and return the row view to the
 * caller. The matching up methods later swap that adapter's list, so they must follow their set
 * call. ButtonBean carries an id, a bitmap and a title for each button.
 */
package com.belvirix.frwe.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.R;
import com.belvirix.frwe.ui.view.HorizontalListView;

import java.util.List;

public class ActionSheet extends Dialog {

	private HorizontalListView listViewOne;
	private HorizontalListView listViewTwo;
	private ButtonListAdapter adapterOne;
	private ButtonListAdapter adapterTwo;
	private TextView txvCancel;
	private TextView txvTitle;

	public ActionSheet(Context context) {
		super(context, R.style.actionSheet);
		init();
	}

	private void init() {
		setCancelable(true);
		setContentView(R.layout.dialog_actionsheet);
		// The background view and the cancel text share one listener, and it only dismisses.
		findViewById(R.id.action_sheet_background).setOnClickListener(onDismissClick);
		txvTitle = (TextView) findViewById(R.id.action_sheet_title);
		listViewOne = (HorizontalListView) findViewById(R.id.action_sheet_btn_1);
		listViewTwo = (HorizontalListView) findViewById(R.id.action_sheet_btn_2);
		txvCancel = (TextView) findViewById(R.id.action_sheet_cancel);
		txvCancel.setOnClickListener(onDismissClick);

		getWindow().setGravity(Gravity.BOTTOM);
	}

	private View.OnClickListener onDismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public ActionSheet setActionTitle(String title) {
		txvTitle.setText(title);
		txvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheet setActionTitle(int title) {
		txvTitle.setText(title);
		txvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheet setBottom(String text) {
		txvCancel.setText(text);
		return this;
	}

	public ActionSheet setBottom(int text) {
		txvCancel.setText(text);
		return this;
	}

	public HorizontalListView setButtonListOne(Context c, List<ButtonBean> buttonBeanList) {
		adapterOne = new ButtonListAdapter(c, buttonBeanList);
		listViewOne.setAdapter(adapterOne);
		listViewOne.setVisibility(View.VISIBLE);
		return listViewOne;
	}

	/**
	 * Requires setButtonListOne first, because adapterOne is null until then.
	 */
	public void upButtonListOne(List<ButtonBean> buttonBeanList) {
		adapterOne.upDateUI(buttonBeanList);
	}

	public HorizontalListView setButtonListTwo(Context c, List<ButtonBean> buttonBeanList) {
		adapterTwo = new ButtonListAdapter(c, buttonBeanList);
		listViewTwo.setAdapter(adapterTwo);
		listViewTwo.setVisibility(View.VISIBLE);
		return listViewTwo;
	}

	/**
	 * Requires setButtonListTwo first, because adapterTwo is null until then.
	 */
	public void upButtonListTwo(List<ButtonBean> buttonBeanList) {
		adapterTwo.upDateUI(buttonBeanList);
	}

	private class ButtonListAdapter extends BaseAdapter {

		private List<ButtonBean> list;
		private LayoutInflater inflater;

		public ButtonListAdapter(Context c, List<ButtonBean> list) {
			inflater = LayoutInflater.from(c);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty row rather than failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A view is inflated and its holder stored as the tag only when
			// convertView is null; otherwise the saved holder is reused, which skips the
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_button, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.item_action_sheet_img);
				holder.txvTitle = (TextView) convertView.findViewById(R.id.item_action_sheet_txv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imgIcon.setImageBitmap(list.get(position).getBtnImgSrc());
			holder.txvTitle.setText(list.get(position).getBtnTitleSrc());
			return convertView;
		}

		/**
		 * Stores the given list reference and asks the row to redraw. Passing null empties the
		 * row.
		 */
		public void upDateUI(List<ButtonBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			ImageView imgIcon;
			TextView txvTitle;
		}
	}

	/**
	 * ButtonBean is an inner, non-static class, so beans must be created through an ActionSheet
	 * instance, which this factory supplies.
	 */
	public ButtonBean getButtonBean(int btnId, Bitmap btnImgSrc, String btnTitleSrc) {
		return new ButtonBean(btnId, btnImgSrc, btnTitleSrc);
	}

	/**
	 * Holder for one button: an id that getView does not read, the icon bitmap, and the label
	 * text.
	 */
	public class ButtonBean {
		private int btnId;
		private Bitmap btnImgSrc;
		private String btnTitleSrc;

		public ButtonBean(int btnId, Bitmap btnImgSrc, String btnTitleSrc) {
			super();
			this.btnId = btnId;
			this.btnImgSrc = btnImgSrc;
			this.btnTitleSrc = btnTitleSrc;
		}

		public int getBtnId() {
			return btnId;
		}

		public void setBtnId(int btnId) {
			this.btnId = btnId;
		}

		public Bitmap getBtnImgSrc() {
			return btnImgSrc;
		}

		public void setBtnImgSrc(Bitmap btnImgSrc) {
			this.btnImgSrc = btnImgSrc;
		}

		public String getBtnTitleSrc() {
			return btnTitleSrc;
		}

		public void setBtnTitleSrc(String btnTitleSrc) {
			this.btnTitleSrc = btnTitleSrc;
		}

	}
}
