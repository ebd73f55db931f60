/*
 * Lists the stored push messages of dtype 1 from the local push database and opens the related
 * party detail when one is tapped. Between onResume and onPause the screen registers itself as
 * JpushReceiver's static message listener, so onPush can read the rows again and refresh the inner
 * adapter. Both the action bar back button and the back key go through close. close opens
 * IndexActivity when the screen was started with extra_flag 2 and otherwise finishes. The inner
 * adapter draws each row by parsing the stored sender and pushData JSON strings.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.push.PushDataBean;
import com.fenbelio.cate.bean.push.SenderBean;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.db.push.PushDBField;
import com.fenbelio.cate.listener.OnMsgListener;
import com.fenbelio.cate.receiver.JpushReceiver;
import com.fenbelio.cate.type.TagDetailOpenType;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements OnMsgListener so JpushReceiver can call onPush while this screen is registered.
 */
public class MsgCatePartyActivity extends MFragmentActivity implements OnMsgListener {

    /**
     * Taken from "extra_flag"; the one-argument newInstance puts no flag, so Bundle.getInt returns
     * 0 and close just finishes.
     */
    private int openType;

    /**
     * Read by the item click listener, so onPush replaces it together with adapter.fields to keep
     * click positions matching the rows drawn.
     */
    private List<PushDBField> fieldList;
    private MsgCatePartyListAdapter adapter;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, MsgCatePartyActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passing 2 makes close open the index screen instead of only finishing.
     */
    public static void newInstance(Context context,int openType) {
        Intent intent = new Intent(context, MsgCatePartyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_flag", openType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_cate_party);
        initActionBar();

        // getExtras is not null here because both newInstance forms add a Bundle, even when it
        // holds no flag.
        openType = getIntent().getExtras().getInt("extra_flag");

        try {
            // Rows are read here, and again by onPush when a push arrives while the screen is in
            // front. On SQLException no adapter is set and the list stays empty.
            fieldList = DBFactory.getPush().selectByDType(1);
            adapter = new MsgCatePartyListAdapter(this, fieldList);
            ListView lvList = (ListView) findViewById(R.id.msg_cate_party_list);
            lvList.setAdapter(adapter);
            // A zero divider height lets the row layout set its own spacing.
            lvList.setDividerHeight(0);
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each stored row keeps its push payload as a JSON string; a payload that
                    // fails to parse makes the tap do nothing.
                    PushDataBean pushData = GsonUtils.fromJson(fieldList.get(position).pushData, PushDataBean.class);
                    if (pushData != null) {
                        CatePartyDetailActivity.newInstance(MsgCatePartyActivity.this, Long.valueOf(pushData.tagid), TagDetailOpenType.COMMON);
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener slot is static on JpushReceiver, so only the screen most recently resumed
        // receives onPush.
        JpushReceiver.setOnMsgListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the slot on pause stops the receiver from refreshing a list that is not in
        // front.
        JpushReceiver.setOnMsgListener(null);
    }

    /**
     * JpushReceiver has stored a new push: read the rows again.
     */
    @Override
    public void onPush() {
        try {
            // The same dtype 1 query as onCreate; the new list goes to both fieldList and the
            // adapter so clicks and rows agree.
            fieldList = DBFactory.getPush().selectByDType(1);
            adapter.fields = fieldList;
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An opened notification goes through LauncherActivity, which opens its message screen anew.
     */
    @Override
    public void onOpen() {
    }

    private void initActionBar() {
        android.app.ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout viewActionbar = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) viewActionbar.findViewById(R.id.title);
            title.setText(R.string.title_msg_cate_party);
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) viewActionbar.findViewById(R.id.back);
            // onClickListener is a field initialized when the object is constructed, so it is
            // already set when onCreate calls this method.
            back.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    close();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed has already started finishing the screen; close then either finishes
        // again or opens the index screen when openType is 2.
        super.onBackPressed();
        close();
    }

    private void close(){
        if(openType==2){
            IndexActivity.newInstance(this);
        }else{
            finish();
        }
    }

    /**
     * An inner, non-static class so onPush can assign its fields list directly before calling
     * notifyDataSetChanged.
     */
    public class MsgCatePartyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PushDBField> fields;

        public MsgCatePartyListAdapter(Context context, List<PushDBField> fields) {
            this.fields = fields;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as no rows, so the list shows nothing instead of failing.
            return fields == null ? 0 : fields.size();
        }

        @Override
        public Object getItem(int position) {
            return fields == null ? null : fields.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, because the stored rows are shown in query order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when none can be reused; reused views carry their ViewHolder
            // in the tag, which saves repeating the findViewById calls.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_msg_cate_party, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (CircleImageView) convertView.findViewById(R.id.msg_cate_party_user_icon);
                // The icon is sized from one eighth of the screen width; on a 1080 px wide screen
                // that is 135 px.
                ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth() / 8, 1, 1);
                holder.txvName = (TextView) convertView.findViewById(R.id.msg_cate_party_username);
                holder.txvMessage = (TextView) convertView.findViewById(R.id.msg_cate_party_text);
                holder.txvTime = (TextView) convertView.findViewById(R.id.msg_cate_party_time);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sender and payload are stored per row as JSON strings and parsed again each time a
            // row is drawn.
            SenderBean sender = GsonUtils.fromJson(fields.get(position).sender, SenderBean.class);
            PushDataBean pushData = GsonUtils.fromJson(fields.get(position).pushData, PushDataBean.class);
            long time = fields.get(position).time;
            // If either string fails to parse, the view is returned unchanged and keeps whatever a
            // reused view last showed.
            if (sender == null || pushData == null) {
                return convertView;
            }

            ImageLoader.getInstance().displayImage(sender.icon, holder.imgIcon);
            holder.txvName.setText(sender.nickname);
            // The four leading spaces indent the message text under the name.
            holder.txvMessage.setText("    " + pushData.message);
            holder.txvTime.setText(To.long2YMDHM(time));

            return convertView;
        }

        private class ViewHolder {
            CircleImageView imgIcon;
            TextView txvName;
            TextView txvMessage;
            TextView txvTime;
        }
    }

}
