/*
 * Shows one shared post with its author, image, favour avatars and a paged comment list, and lets
 * the user comment, reply, favour, collect, share or delete it. The item either arrives as a
 * serialized extra or, when only an id is passed, is fetched from the server first; in both paths
 * initView runs only after content is set, because the header and every request read it. Comments
 * load page by page through getData, which the pull-to-refresh, scroll-to-end and post-comment
 * paths all call, and the scrollAble flag holds back further page loads while one is in flight.
 * Favour changes redraw the header before their request is sent, while collect changes update
 * state only after the server confirms. On back, the current item is written to the cache under
 * one fixed key.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.ui.dialog.ActionSheet;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.bean.item.SimpleUserInfo;
import com.fenbelio.cate.bean.item.TShowtimeImg;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.page.CommentInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.share.ShareHelper;
import com.fenbelio.cate.type.FavourType;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.adapter.CommentListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CateShowDetailActivity extends MActivity implements
		View.OnClickListener {
	/**
	 * Header inflated in initHeadView and added to the list, so it scrolls with the comments.
	 */
	private LinearLayout head;
	private ListView listView;
	private CommentListAdapter adapter;

	/**
	 * Reassigned to the most recent page returned by getData; the adapter receives each page
	 * through updateDataSet or addDataSet.
	 */
	private List<CommentInfo> list;
	/**
	 * Taken from the server's pagecount in each successful reply; the scroll listener requests
	 * currentPageNum + 1.
	 */
	private int currentPageNum = 1;
	/**
	 * False from a page request's start until its success or failure, so idle-scroll events do not
	 * start overlapping loads.
	 */
	private boolean scrollAble = true;
	/**
	 * Set once the footer is added, so initFootView adds it at most once.
	 */
	private boolean footAble = false;
	private ShowtimeItemInfo content;
	private EditText etxComment;
	private TagDetailOpenType openType;
	private SwipeRefreshLayout refreshLayout;
	private CircleProgress mDialog;
	private TextView txvFavNum;
	private LinearLayout llyUserIcon;
	private ImageView imgFavour;
	/**
	 * Mirrors the item's collect state for the action sheet icon; changed only after a collect
	 * request succeeds.
	 */
	private boolean hadCollect = false;
	/**
	 * Set only on the id-based launch and used to prefill a reply when the open type is REPLY.
	 */
	private String atNickname;


	/**
	 * Passes the whole item, so initData skips the fetch; the COMMON type means no reply is
	 * prefilled.
	 */
	public static void newInstance(Activity activity, ShowtimeItemInfo item) {
		Intent intent = new Intent(activity,CateShowDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", item);
		bundle.putSerializable("extra_flag", TagDetailOpenType.COMMON);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
    public static void newInstance(Activity activity, long idx,TagDetailOpenType type,String atNickname) {
        Intent intent = new Intent(activity,CateShowDetailActivity.class);
		/*Clear the task of the current interface*/
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The nickname is read back with getString in initData and used only when type is REPLY.
        Bundle bundle = new Bundle();
        bundle.putLong("extra_tag",idx);
        bundle.putSerializable("extra_flag",type);
        bundle.putSerializable("extra_data1", atNickname);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

	/**
	 * Prefix put in front of the typed text on submit; set by addReply and cleared after a
	 * successful post, so empty means a plain comment.
	 */
	private String atStr = "";
	/**
	 * Screen size read once per instance and used to size the post image.
	 */
	private int screenW = PhoneUtils.getScreenWidth();
	private int screenH = PhoneUtils.getScreenHeight();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cate_show_detail);
		// The action bar is set up first because initData may build the views straight away.
		initActionbar();
		initData();
	}

	private void initData() {
		content = (ShowtimeItemInfo) getIntent().getExtras().getSerializable("extra_data");
		openType = (TagDetailOpenType)getIntent().getExtras().getSerializable("extra_flag");
		// No item extra: keep the loading view until getShowItem fetches the item and builds the
		// views in its callback.
		if (content == null) {
			long idx = getIntent().getExtras().getLong("extra_tag");
			atNickname = getIntent().getExtras().getString("extra_data1");
			getShowItem(idx+"");
		}else {
			// The item is already present, so the loader is hidden and views are built at once.
			findViewById(R.id.loading).setVisibility(View.GONE);
			getData(1);
			initView();
		}
	}

	private void initView() {
		Button send = (Button) findViewById(R.id.send);
		ImageView atImg = (ImageView)findViewById(R.id.at);
		atImg.setOnClickListener(this);
		etxComment = (EditText) findViewById(R.id.et_content);
		// swallow enter key events in the comment box
		etxComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Returning true marks Enter key events as handled; other actions, including ones
				// with no KeyEvent, return false and get default handling.
				if(keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}});
		// openType must be non-null here; both launch paths put one in the extras.
		if (openType.equals(TagDetailOpenType.REPLY)) {
			addReply(atNickname);
		}
		send.setOnClickListener(this);



		// The header must exist before initPullToRefreshView adds it to the list.
		initHeadView();
		initPullToRefreshView();
	}

	private void initActionbar() {
		ActionBar actionbar = getActionBar();
		// With no action bar, the back and share controls are not set up.
		if (actionbar != null) {
			actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setDisplayShowCustomEnabled(true);

			RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
			((TextView) view.findViewById(R.id.title)).setText(R.string.title_cate_show_detail);
			ImageView back = (ImageView) view.findViewById(R.id.back);
			back.setOnClickListener(this);

			view.findViewById(R.id.option).setVisibility(View.VISIBLE);
			view.findViewById(R.id.option).setOnClickListener(this);
		}
	}

	@SuppressLint("InflateParams")
	private void initHeadView() {
		// Inflated without a parent because addHeaderView attaches it later.
		head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_list_cate_show_detail, null);

		TextView username = (TextView) head.findViewById(R.id.username);
		username.setText(content.getNickname());

		TextView date = (TextView) head.findViewById(R.id.date);
		date.setText(To.long2YMDHM(content.getPublishtime()));

		TextView contentText = (TextView) head.findViewById(R.id.content_text);
		contentText.setText(content.getContent());

		ImageView portrait = (ImageView) head.findViewById(R.id.portrait);
		ImageLoader.getInstance().displayImage(AsyncHttpHelper.checkUrl(content.getUserphoto()),portrait);
		portrait.setOnClickListener(this);
		// Only the first image is shown, so the item's image list must not be empty.
		TShowtimeImg img = content.getImgList().get(0);
		ImageView contentImg = (ImageView)head.findViewById(R.id.content_img);

		// Tall images are scaled to half the screen height with width kept in ratio, then width is
		// clamped. Example: screen 1080x1920, 20dp = 60px, image 800x1600: h = 960, w =
		// 960*800/1600 = 480, below 540 so w becomes (1080-60)/2 = 510.
		if (img.getHeight() >= screenH/2) {
			int h = screenH/2 ;
			int w = h * img.getWidth() /img.getHeight();

			// The upper bound is the screen width less 20dp; a width under half the screen is
			// raised to half of that bound.
			if (w > ((screenW- To.dip2px(context,20)))) {
				w =(screenW- To.dip2px(context,20));
			}
			if (w <screenW/2) {
				w =(screenW- To.dip2px(context,20))/2;
			}

			ImageUtils.setImageViewSize(contentImg,w,img.getWidth(),img.getHeight());
		}else if(img.getHeight()>0){
			int w = img.getWidth();
			if (w > ((screenW- To.dip2px(context,20)))) {
				w =(screenW- To.dip2px(context,20));
			}
			if (w <screenW/2) {
				w =(screenW- To.dip2px(context,20))/2;
			}

			ImageUtils.setImageViewSize(contentImg,w,img.getWidth(),img.getHeight());
		}
		ImageLoader.getInstance().displayImage(img.getUrl(),contentImg);
		contentImg.setOnClickListener(this);

		hadCollect = content.getHadcollect();

		/**
		 * favour icon add,favour_num and user icon go along with favourbtn.
		 */
		imgFavour = (ImageView) head.findViewById(R.id.cate_show_detail_favour);
		imgFavour.setOnClickListener(this);
		// Only the checked state is set here; otherwise the icon the layout gives stays.
		if(content.getHadfavour()){
			imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan_checked));
		}

		txvFavNum = (TextView) head.findViewById(R.id.favour_num);
		// Hidden until addFavourIcon shows it together with at least one avatar.
		txvFavNum.setVisibility(View.GONE);
		txvFavNum.setOnClickListener(this);

		llyUserIcon = (LinearLayout) head.findViewById(R.id.favour_user_icon);
		// INITIALIZE leaves the count and list as loaded and only draws them.
		addFavourIcon(FavourType.INITIALIZE);
	}

	private void initPullToRefreshView() {
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads page 1, which replaces the list in getData.
				refreshLayout.setRefreshing(true);
				getData(1);
			}
		});
		refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);

		getData(1);

		adapter = new CommentListAdapter(context,list);
		listView = (ListView)findViewById(R.id.list);
		listView.addHeaderView(head);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The header takes position 0, so with n comments the last comment sits at
						// position n, equal to getCount; e.g. 10 comments, last visible position
						// 10, so page currentPageNum + 1 is requested.
						if (view.getLastVisiblePosition() == adapter.getCount()&&scrollAble) {
							getData(currentPageNum+1);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		adapter.setOnItemElementClickListener(new CommentListAdapter.OnItemElementClickListener() {
			@Override
			public void onIconClick(int position) {
				// Position is used on the adapter directly, with no header offset.
				CommentInfo info = (CommentInfo)adapter.getItem(position);
				UserCenterActivity.newInstance(activity,info.getUserid());
			}

			@Override
			public void onItemClick(int position) {
				final CommentInfo info = (CommentInfo)adapter.getItem(position);
				final String nickname = info.getNickname();
				new MaterialDialog.Builder(activity)
						.title(R.string.dig_title_comm)
						.items(R.array.dig_item_comm)
						.itemsCallback(new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
								// Item 0 prefills a reply to that comment's author; item 1 copies
								// the comment text to the clipboard.
								switch (i){
									case 0:
										addReply(nickname);
										break;
									case 1:
										ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										clip.setPrimaryClip(ClipData.newPlainText("comment",info.getContent()));
										ToastUtils.showShortTimeMsg(R.string.dig_msg_copy);
										break;
								}
							}
						})
						.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.option:
				showActionSheet();
				break;

			case R.id.portrait:
				UserCenterActivity.newInstance(this, content.getUserid());
				break;

			case R.id.at:
				AtUserListActivity.newInstance(activity);
				break;

			case R.id.send:
				submitComment();
				break;

			case R.id.favour_num:
				// 3 is the same type code passed with comment and favour requests for this item.
				FavourListActivity.newInstance(activity, content.getIdx() + "", 3);
				break;

			case R.id.content_img:
				// The full-screen view opens content.getPhoto, not the header image's URL.
				TouchImageActivity.newInstance(context,content.getPhoto());
				break;
			case R.id.cate_show_detail_favour:
				doFavour();
				break;
		}
	}

	/**
	 * Adjusts the favour count and avatar list in the item, then redraws up to six avatars. FAVOUR
	 * adds one to the count and appends the current user only if fewer than six are listed;
	 * UNFAVOUR subtracts one and removes entries with the user's id among the first six checked.
	 */
	private void addFavourIcon(FavourType type){
		/*get the current user info*/
		UserInfo userInfo = AppContext.getUserInfo();

		int showNum = content.getFavourInfoList().size();

		switch (type){
			case FAVOUR:
				content.setFavournum(content.getFavournum() + 1);
				if (showNum<6){
					FavourInfo info = new FavourInfo();
					info.setUserid(userInfo.getIdx());
					info.setUserphoto(userInfo.getUsericon());
					content.getFavourInfoList().add(info);
				}
				break;
			case UNFAVOUR:
				content.setFavournum(content.getFavournum() - 1);
				for (int i=0, j=0; i<showNum && j<6; i++,j++){
					if(userInfo.getIdx().equals(content.getFavourInfoList().get(i).getUserid())){
						content.getFavourInfoList().remove(i);
						showNum--;
					}
				}
			case INITIALIZE:
				break;
		}

		// The row is rebuilt from scratch each call so old avatars do not pile up.
		llyUserIcon.removeAllViews();
		txvFavNum.setVisibility(View.GONE);
		llyUserIcon.setVisibility(View.GONE);
		showNum = content.getFavourInfoList().size();
		// i and j move together, so at most six avatars are drawn.
		for (int i=0, j=0; i<showNum && j<6; i++, j++) {
			final FavourInfo favourInfo = content.getFavourInfoList().get(i);
			View view = getLayoutInflater().inflate(R.layout.item_layout_user_icon, null);
			CircleImageView imgIcon = (CircleImageView) view.findViewById(R.id.user_icon);
			// Each icon is a square a tenth of the screen width across.
			ImageUtils.setImageViewSize(imgIcon, PhoneUtils.getScreenWidth() / 10, 1, 1);
			ImageLoader.getInstance().displayImage(favourInfo.getUserphoto(), imgIcon);
			imgIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UserCenterActivity.newInstance(context,favourInfo.getUserid());
				}
			});
			llyUserIcon.addView(view);
			llyUserIcon.setVisibility(View.VISIBLE);

			// The count label is set only inside the loop, so it shows only when at least one
			// avatar exists; e.g. 1200 favours display as "999+".
			if(content.getFavournum()>999){
				txvFavNum.setText("999+");
			}else{
				txvFavNum.setText(content.getFavournum() + "");
			}
			txvFavNum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a sheet with a row of share buttons and a row holding collect and, when allowed,
	 * delete.
	 */
	private void showActionSheet() {
		final ActionSheet dialog = new ActionSheet(context);
		final List<ActionSheet.ButtonBean> listOne = new ArrayList<>();
		listOne.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(), R.drawable.moments), getString(R.string.action_share_moments)));
		listOne.add(dialog.getButtonBean(2, BitmapFactory.decodeResource(getResources(), R.drawable.wechat), getString(R.string.action_share_wechat)));
		listOne.add(dialog.getButtonBean(3, BitmapFactory.decodeResource(getResources(), R.drawable.weibo), getString(R.string.action_share_weibo)));
		listOne.add(dialog.getButtonBean(4, BitmapFactory.decodeResource(getResources(), R.drawable.qq), getString(R.string.action_share_qq)));
		listOne.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R.drawable.qzone), getString(R.string.action_share_qzone)));
		dialog.setActionTitle(R.string.action_share_title)
				.setBottom(R.string.action_share_cancel);

		dialog.setButtonListOne(context, listOne)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The share link and title are built from the item's id, the author's
						// nickname and the post text.
						String shareUrl = "http://app-server.example/cate/page/app/share/shaishai/shaishai.html?showtimeitemid=" + content.getIdx();
						Bitmap shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						String title = "分享 " + content.getNickname() + " 的晒晒";
						String desc = content.getContent();
						// Dispatch uses the button id, not its position. Ids 1 and 2 call
						// shareWechat with the same data and differ only in the last argument, as
						// do ids 4 and 5 for QQShareActivity.
						switch (listOne.get(position).getBtnId()) {
							case 1:
								ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 1);
								break;
							case 2:
								ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 0);
								break;
							case 3:
								WBShareActivity.newInstance(activity, title, desc, shareUrl,
										"", WBShareActivity.WBShareType.WEB_PAGE);
								break;
							case 4:
								QQShareActivity.newInstance(activity, title,
										"http://static-files.example/sys/app/general/default-image/logo_192.png",
										shareUrl, desc, getString(R.string.app_name), 1);
								break;
							case 5:
								QQShareActivity.newInstance(activity, title,
										"http://static-files.example/sys/app/general/default-image/logo_192.png",
										shareUrl, desc, getString(R.string.app_name), 2);
								break;
						}
					}
				});

		final List<ActionSheet.ButtonBean> listTwo = new ArrayList<>();
		// Collect is always first in row two and delete, if present, second, which the position
		// switch below relies on.
		if (hadCollect) {
			listTwo.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R.drawable.collectround_checked), getString(R.string.action_collect_ed)));
		} else {
			listTwo.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R.drawable.collectround), getString(R.string.action_collect)));
		}
		if(content.getDeleteable()){
			listTwo.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(), R.drawable.deleteround), getString(R.string.action_delete)));
		}
		dialog.setButtonListTwo(context, listTwo).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						// doCollect changes state only when its reply arrives, so getHadcollect
						// still holds the old value here and the icon is flipped to the expected
						// new state.
						doCollect();
						listTwo.get(position).setBtnImgSrc(BitmapFactory.decodeResource(getResources(),
								content.getHadcollect() ? R.drawable.collectround : R.drawable.collectround_checked));
						dialog.upButtonListTwo(listTwo);
						break;
					case 1:
						doDelete(content.getIdx() + "");
						break;
				}
			}
		});

		dialog.show();
	}

	/**
	 * Fetches the item by id; on an OK code it sets content, loads page 1 and builds the views, on
	 * any other code nothing is built, and the loader is hidden in every outcome.
	 */
	private void getShowItem(String idx) {
		RequestParams params = AsyncHttpHelper.buildKeyValueParam("showtimeitemid", idx);
		AsyncHttpHelper.post("http://app-server.example/cate/2006",params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				BaseField field=GsonUtils.fromJson(response.toString(), BaseField.class);
				assert field != null;
				if (AppContext.netIfOk(field.recode)) {
					content = GsonUtils.fromJson(field.data.toString(), ShowtimeItemInfo.class);
					getData(1);
					initView();
				}
				activity.findViewById(R.id.loading).setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				activity.findViewById(R.id.loading).setVisibility(View.GONE);
				ToastUtils.showShortTimeMsg(R.string.msg_error_net);
			}
		});
	}

	/**
	 * Requests one comment page of this item with type code 3.
	 */
	private void getData(final int pageCount) {
		RequestParams params = AsyncHttpHelper.buildCommentParams(content.getIdx()+"", "3", pageCount+"");
		AsyncHttpHelper.post("http://app-server.example/cate/2008",params,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				// Cleared before the response, blocking further scroll-triggered loads.
				scrollAble = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				scrollAble = true;
				BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
				assert result != null;
				if (AppContext.netIfOk(result.recode)) {
					CommentInfoPage infoPage = GsonUtils.fromJson(result.data.toString(), CommentInfoPage.class);
					assert infoPage != null;
					list = infoPage.getCommentlist();
					// The page number comes from the server reply: page 1 replaces the list, any
					// later page is appended.
					currentPageNum = infoPage.getPagecount();
					if (currentPageNum == 1) {
						adapter.updateDataSet(list);
					} else {
						adapter.addDataSet(list);
					}

				}else if (pageCount != 1) {
					initFootView();
				}

				// The refresh spinner is stopped after success or failure.
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showShortTimeMsg(R.string.msg_error_net);
				scrollAble = true;
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initFootView(){
		if (!footAble) {
			footAble = true;
			View footView = getLayoutInflater().inflate(R.layout.foot_list_default_logo, null);
			listView.addFooterView(footView);
		}
	}

	private void submitComment() {
		String content_text = etxComment.getText().toString();
		// An empty box only shows a toast and sends nothing.
		if (content_text.equals("")) {
			ToastUtils.showShortTimeMsg("请填写评论内容！");
		} else {
			// The reply prefix from addReply goes in front of the typed text.
			RequestParams params = AsyncHttpHelper.buildCommitCommentParams(content.getIdx()+"", "3", atStr+content_text, "");
			AsyncHttpHelper.post("http://app-server.example/cate/2007", params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// The progress dialog opens when the request starts and is closed in both
					// callbacks.
					mDialog = new CircleProgress(context, true);
					mDialog.setText("评论中").show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					mDialog.dismiss();
					BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
					assert result != null;
					if (AppContext.netIfOk(result.recode)) {
						// After a post the list reloads from page 1, the box and reply prefix are
						// cleared and the local comment count goes up by one.
						currentPageNum = 1;
						etxComment.setText("");
						etxComment.setHint("");
						atStr = "";
						content.setCommnum(content.getCommnum()+1);
						getData(currentPageNum);
					} else {
						ToastUtils.showShortTimeMsg(result.msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mDialog.dismiss();
					ToastUtils.showShortTimeMsg(R.string.msg_error_net);
				}
			});
		}
	}

	/**
	 * favour btn operation
	 */
	private void doFavour() {
		final String url;
		// The URL is picked from the favour state before it is toggled below.
		if (content.getHadfavour()) {
			url = "http://app-server.example/cate/2013";
		} else {
			url = "http://app-server.example/cate/2011";
		}

		if (!AppContext.isLogin()) {
			ToastUtils.showShortTimeMsg(R.string.msg_login_null);
		} else {
			/** update favour icon and count before sending the request */
			if(url.equals("http://app-server.example/cate/2013")){
				imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan));
				content.setHadfavour(false);
				addFavourIcon(FavourType.UNFAVOUR);
			}else if(url.equals("http://app-server.example/cate/2011")) {
				imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan_checked));
				content.setHadfavour(true);
				addFavourIcon(FavourType.FAVOUR);
			}

			RequestParams params = AsyncHttpHelper.buildFavourParams(3,content.getIdx()+"");
			AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {});
		}
	}

	private void addReply(final String nickname) {
		// The hint shows who is being replied to; atStr holds the matching prefix sent with the
		// comment.
		etxComment.setHint(getString(R.string.reply)+"@"+nickname+":");
		atStr = getString(R.string.reply)+"@"+nickname +" ：";
	}

	private void doCollect() {
		final String url;
		// The URL follows the current collect state; the state and count flip only on an OK reply.
		if (content.getHadcollect()) {
			url = "http://app-server.example/cate/2027";
		} else {
			url = "http://app-server.example/cate/2019";
		}
		String idx = content.getIdx()+"";
		RequestParams params = AsyncHttpHelper.buildFavourParams(3, idx);
		AsyncHttpHelper.post(url,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
				assert result != null;
				if (AppContext.netIfOk(result.recode)) {
					if (url.equals("http://app-server.example/cate/2019")) {
						// hadCollect and the item's own flag are set together so the next action
						// sheet shows the right icon.
						hadCollect = true;
						content.setHadcollect(true);
						content.setCollectnum(content.getCollectnum() + 1);
					}else if(url.equals("http://app-server.example/cate/2027")){
						hadCollect = false;
						content.setHadcollect(false);
						content.setCollectnum(content.getCollectnum() - 1);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showShortTimeMsg(R.string.msg_error_net);
			}
		});
	}

	private void doDelete(String idx){
		RequestParams params = AsyncHttpHelper.buildDeleteShaishai(idx);
		AsyncHttpHelper.post("http://app-server.example/cate/2015", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
				assert result != null;
				if (AppContext.netIfOk(result.recode)) {
					// On success the screen closes and the server's message is shown; otherwise
					// only the message is shown.
					finish();
					ToastUtils.showShortTimeMsg(result.msg);
				} else {
					ToastUtils.showShortTimeMsg(result.msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a user picked from the mention list is handled.
		if(requestCode==AtUserListActivity.REQ_AT_USER && resultCode==AtUserListActivity.REP_AT_USER){
			SimpleUserInfo info = (SimpleUserInfo)data.getSerializableExtra(AtUserListActivity.RES_AT_USER);
			// Appends " @nickname " in a coloured span to the existing text, unlike atStr, which
			// is only prepended on submit.
			etxComment.setText(etxComment.getText().append(Html.fromHtml("<font color='#ff8b00'>"+" @"+info.getNickname()+" "+"</font>")));
			// Moves the cursor to the end so typing continues after the mention.
			etxComment.setSelection(etxComment.getText().toString().length());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        try {
            // Saves the item, with local favour, collect and comment changes, to the cache; a
            // database error is only printed.
            CacheDBUtils.createOrUpdate("cate_show_item", GsonUtils.toJson(content));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
