/*
 * Binds message rows for mentions, comments or likes from a list of InformationInfo, recycling row
 * views through a ViewHolder tag. getView writes each row's ids, types, nicknames and positions
 * into view tags keyed by R.id.tag_msg_* and points every clickable view at one shared
 * onClickListener. That listener switches on the clicked view's id, reads the tags back, and
 * forwards the event to the OnItemElementClickListener registered through
 * setOnItemElementClickListener. For collect and like taps, it also toggles the state in infoList
 * itself. The MsgType given at construction fixes which action buttons every row shows.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.InformationInfo;
import com.fenbelio.cate.bean.tmpBean.AtStringBean;
import com.fenbelio.cate.module.SpanStrHelper;
import com.fenbelio.cate.type.MsgType;
import com.fenbelio.cate.ui.activity.UserCenterActivity;

import java.util.List;

public class MsgDetailListAdapter extends BaseAdapter {

	private Context c;
	private List<InformationInfo> infoList;
	private LayoutInflater inflater;
	private MsgType typeMsg;
	/**
	 * These options apply to the cover image only. It shows white while loading and a default
	 * picture for an empty URI or a failed load. It is cached in memory and on disk, and the view
	 * is reset before each load so a recycled row does not briefly show the previous cover.
	 */
	private DisplayImageOptions options;
	/**
	 * Receives every item click. It must be set before any row is tapped, because onClickListener
	 * calls it without a null check.
	 */
	private OnItemElementClickListener onItemElementClickListener;
	
	public MsgDetailListAdapter(Context c, List<InformationInfo> infoList, MsgType typeMsg) {
		this.c = c;
		this.infoList = infoList;
		inflater = LayoutInflater.from(c);
		this.typeMsg = typeMsg;
		 options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white)
				.showImageForEmptyUri(R.drawable.cate_show_default)
				.showImageOnFail(R.drawable.cate_show_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.build();
	}
	
	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList == null ? null : infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_at, parent, false);
			holder = new ViewHolder();
			
			holder.llyRoot = (LinearLayout) convertView.findViewById(R.id.root);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.at_list_icon);
			// Sizes come from integer fractions of the screen width: a 1080-pixel screen gives 135
			// for the avatar and 270 for the cover. They are applied once per inflated view.
			ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth()/8, 1, 1);
			holder.txvName = (TextView) convertView.findViewById(R.id.at_list_name);
			holder.txvDate = (TextView) convertView.findViewById(R.id.at_list_date);
			holder.btnReply = (TextView) convertView.findViewById(R.id.reply);
			holder.txvContext = (TextView) convertView.findViewById(R.id.at_list_context);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.at_list_img);
			ImageUtils.setImageViewSize(holder.imgCover, PhoneUtils.getScreenWidth()/4, 1, 1);
			holder.txvTitle = (TextView) convertView.findViewById(R.id.at_list_title);
			holder.txvTagCont = (TextView) convertView.findViewById(R.id.at_list_content);
			holder.txvSign = (TextView) convertView.findViewById(R.id.sign);
			holder.line = convertView.findViewById(R.id.line);
			holder.btnColl = (TextView) convertView.findViewById(R.id.btn_collect);
			holder.btnComm = (TextView) convertView.findViewById(R.id.btn_comment);
			holder.btnShare = (TextView) convertView.findViewById(R.id.btn_share);
			holder.btnFavour = (TextView) convertView.findViewById(R.id.btn_favor);
			holder.rlyCon = (RelativeLayout) convertView.findViewById(R.id.at_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		InformationInfo info = infoList.get(position);
		
		// Tags are rewritten on every bind, so a recycled view always carries the current row's
		// tag id and type. The root and the content block both report a content click.
		holder.llyRoot.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.llyRoot.setTag(R.id.tag_msg_tag_type, info.getType());
		
		holder.llyRoot.setOnClickListener(onClickListener);
		
		ImageLoader.getInstance().displayImage(info.getUsericon(), holder.imgIcon);
		// Stored as the boxed user id. The click handler unboxes it with a long cast, so the
		// stored object must be a Long.
		holder.imgIcon.setTag(info.getUserid());
		holder.imgIcon.setOnClickListener(onClickListener);
		holder.txvName.setText(info.getNickname());
		holder.txvDate.setText(To.long2YMDHM(info.getTime()));
		AtStringBean bean = new AtStringBean();
		// The AtStringBean is built from info with BeanUtils.copy, and SpanStrHelper turns it into
		// text with clickable parts. The movement method set above is what lets those parts
		// receive taps.
		BeanUtils.copy(bean, info);
		holder.txvContext.setMovementMethod(LinkMovementMethod.getInstance());//加了这句，他就成了超链接
		holder.txvContext.setText(SpanStrHelper.Builder().formatComment(c, bean, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold a Long user id. Tapping opens that user's
				// center page directly, without going through onItemElementClickListener.
				long userId = (long) v.getTag();
				UserCenterActivity.newInstance(c, userId);
			}
		}));
		// Only the cover uses the custom options; the avatar above loads with the loader's default
		// options.
		ImageLoader.getInstance().displayImage(info.getPhoto(), holder.imgCover, options);
		
		// A null or empty title hides the title view entirely rather than leaving a blank line.
		if (info.getTitle() != null && !info.getTitle().isEmpty()) {
			holder.txvTitle.setVisibility(View.VISIBLE);
			holder.txvTitle.setText(info.getTitle());
		} else {
			holder.txvTitle.setVisibility(View.GONE);
		}
		
		
		// Types 4, 3 and 1 each choose a sign label. Any other type sets no label, so the recycled
		// view keeps its earlier text.
		if (info.getType() == 4) {
			holder.txvSign.setText(c.getString(R.string.cate_party));
		} else if (info.getType() == 3) {
			holder.txvSign.setText(c.getString(R.string.cate_show));
		} else if (info.getType() == 1) {
			holder.txvSign.setText(c.getString(R.string.cate_guide));
		}
		// A missing tag content is shown as an empty string.
		String content = info.getTagcontent() == null ? "" : info.getTagcontent();
		holder.txvTagCont.setText(content);
		holder.btnReply.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.btnReply.setTag(R.id.tag_msg_tag_type, info.getType());
		holder.btnReply.setTag(R.id.tag_msg_tag_name, info.getNickname());
		holder.btnReply.setOnClickListener(onClickListener);
		
		holder.rlyCon.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.rlyCon.setTag(R.id.tag_msg_tag_type, info.getType());
		holder.rlyCon.setOnClickListener(onClickListener);
		
		//判断是否收藏
		if (info.getHadcollect()) {
			holder.btnColl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_checked, 0, 0, 0);
		} else {
			holder.btnColl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_no_checked, 0, 0, 0);
		}

		//判断是否点赞
		if (info.getHadfavour()) {
			holder.btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_checked, 0, 0, 0);
		} else {
			holder.btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan, 0, 0, 0);
		}
		
		// The collect and like buttons also carry the adapter position, which the click handler
		// uses to flip the matching flag in infoList. The icons set above reflect the flags at
		// bind time.
		holder.btnColl.setTag(R.id.tag_msg_position, position);
		holder.btnColl.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.btnColl.setTag(R.id.tag_msg_tag_type, info.getType());
		holder.btnColl.setOnClickListener(onClickListener);
		
		holder.btnComm.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.btnComm.setTag(R.id.tag_msg_tag_type, info.getType());
		holder.btnComm.setTag(R.id.tag_msg_tag_name, info.getNickname());
		holder.btnComm.setOnClickListener(onClickListener);
		
		// Share passes the whole InformationInfo through a single tag instead of separate fields.
		holder.btnShare.setTag(R.id.tag_msg_share, info);
		holder.btnShare.setOnClickListener(onClickListener);
		
		holder.btnFavour.setTag(R.id.tag_msg_position, position);
		holder.btnFavour.setTag(R.id.tag_msg_tag_id, info.getTagid());
		holder.btnFavour.setTag(R.id.tag_msg_tag_type, info.getType());
		holder.btnFavour.setOnClickListener(onClickListener);
        
		//根据消息类型，确定
		switch (typeMsg) {
			case AT:
				holder.btnReply.setVisibility(View.GONE);
				holder.btnColl.setVisibility(View.VISIBLE);
				holder.btnComm.setVisibility(View.VISIBLE);
				holder.btnShare.setVisibility(View.VISIBLE);
				holder.btnFavour.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				break;
			case COMMENT:
				holder.btnReply.setVisibility(View.VISIBLE);
				holder.btnColl.setVisibility(View.GONE);
				holder.btnComm.setVisibility(View.GONE);
				holder.btnShare.setVisibility(View.GONE);
				holder.btnFavour.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				break;
			case FAVOUR:
				holder.btnReply.setVisibility(View.VISIBLE);
				holder.btnColl.setVisibility(View.GONE);
				holder.btnComm.setVisibility(View.GONE);
				holder.btnShare.setVisibility(View.GONE);
				holder.btnFavour.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				// For likes, the spanned comment text set earlier is replaced with plain text: the
				// nickname followed by the msg_favour_your string.
				holder.txvContext.setText(info.getNickname() + c.getString(R.string.msg_favour_your));
				break;
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		LinearLayout llyRoot;
		View line;
		ImageView imgIcon;
		TextView txvName;
		TextView txvDate;
		TextView txvContext;
		TextView btnReply;
		TextView txvTitle;
		TextView txvSign;
		TextView txvTagCont;
		ImageView imgCover;
		RelativeLayout rlyCon;
		TextView btnColl;
		TextView btnComm;
		TextView btnShare;
		TextView btnFavour;
	}
	
	public void setOnItemElementClickListener(OnItemElementClickListener listener) {
		onItemElementClickListener = listener;
	}
	
	/**
	 * Callbacks for each tappable part of a row. For collect and like, the boolean is the state
	 * before the tap, so true means the user is undoing it.
	 */
	public interface OnItemElementClickListener {
		void onIconClick(long userId);
		void onContentClick(long id, int type);
		void onCommClick(long id, int type, String nickname);
		void onCollClick(long id, int type, boolean hadColl);
		void onShareClick(InformationInfo info);
		void onFavourClick(long id, int type, boolean hadFavoued);
	}
	
	/**
	 * This is a field initializer, so the listener exists before the constructor body runs and
	 * getView can hand it out. It relies on the tags written in getView for the clicked view.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position;
			long id;
			int type;
			String nickname;
			long userId;
			// Dispatches by view id. The root and at_content share the content branch, and
			// btn_comment and reply share the comment branch.
			switch (v.getId()) {
				case R.id.at_list_icon:
					userId = (long) v.getTag();
					onItemElementClickListener.onIconClick(userId);
					break;
					
				case R.id.root:
				case R.id.at_content:
					id = (long) v.getTag(R.id.tag_msg_tag_id);
					type = (int) v.getTag(R.id.tag_msg_tag_type);
					onItemElementClickListener.onContentClick(id, type);
					break;
					
				case R.id.btn_collect:
					position = (int) v.getTag(R.id.tag_msg_position);
					id = (long) v.getTag(R.id.tag_msg_tag_id);
					type = (int) v.getTag(R.id.tag_msg_tag_type);
					// Flips the row's flag first, then reports the old state. For example, a
					// collected row becomes false and onCollClick receives true. The icon is
					// swapped directly on this button, without notifyDataSetChanged.
					if (infoList.get(position).getHadcollect()) {
						infoList.get(position).setHadcollect(false);
						onItemElementClickListener.onCollClick(id, type, true);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_no_checked, 0, 0, 0);
					} else {
						infoList.get(position).setHadcollect(true);
						onItemElementClickListener.onCollClick(id, type, false);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_checked, 0, 0, 0);
					}
					
					break;
				case R.id.btn_comment:
				case R.id.reply:
					id = (long) v.getTag(R.id.tag_msg_tag_id);
					type = (int) v.getTag(R.id.tag_msg_tag_type);
					nickname = (String) v.getTag(R.id.tag_msg_tag_name);
					onItemElementClickListener.onCommClick(id, type, nickname);
					break;
				case R.id.btn_share:
					InformationInfo info = (InformationInfo) v.getTag(R.id.tag_msg_share);
					onItemElementClickListener.onShareClick(info);
					break;
				case R.id.btn_favor:
					position = (int) v.getTag(R.id.tag_msg_position);
					id = (long) v.getTag(R.id.tag_msg_tag_id);
					type = (int) v.getTag(R.id.tag_msg_tag_type);
					// Works like the collect toggle: the row flag flips, onFavourClick receives
					// the previous value, and only this button's icon changes.
					if (infoList.get(position).getHadfavour()) {
						infoList.get(position).setHadfavour(false);
						onItemElementClickListener.onFavourClick(id, type, true);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan, 0, 0, 0);
					} else {
						infoList.get(position).setHadfavour(true);
						onItemElementClickListener.onFavourClick(id, type, false);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_checked, 0, 0, 0);
					}
					break;
				
			}
		}
	};

	/**
	 * Replaces the list reference, so later toggles write into the caller's new list.
	 */
	public void updateDataSet(List<InformationInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the list already held, which must be non-null. The new elements appear after
	 * the existing rows.
	 */
	public void addDataSet(List<InformationInfo> infoList) {
		this.infoList.addAll(infoList);
		notifyDataSetChanged();
	}

}
