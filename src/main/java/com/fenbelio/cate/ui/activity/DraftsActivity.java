/*
 * Lists the drafts stored in the local drafts table, lets the adapter delete one by id, and
 * reopens a tapped draft in BuildCatePartyActivity. The list is read in onCreate and again in
 * every onResume, so drafts saved or removed on other screens show up on return. Database errors
 * are only printed, and list keeps whatever value it had before.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.drafts.CatePartyDraftsBean;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.db.drafts.DraftsDBField;
import com.fenbelio.cate.ui.adapter.DraftsListAdapter;

import java.sql.SQLException;
import java.util.List;

public class DraftsActivity extends MFragmentActivity {

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, DraftsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private DraftsListAdapter adapter;
    /**
     * Rows as read from the drafts table; replaced wholesale on each reload.
     */
    private List<DraftsDBField> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        initActionbar();

        try {
            // Reads every stored draft; on SQLException the trace is printed and list keeps its
            // previous value.
            list = DBFactory.getDrafts().selectAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        adapter = new DraftsListAdapter(c, list);
        adapter.setDraftsOperateListener(new DraftsListAdapter.DraftsOperateListener() {
            @Override
            public void onDelete(String draftsId) {
                try {
                    DBFactory.getDrafts().deleteById(draftsId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.drafts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DraftsDBField dbField = (DraftsDBField) adapter.getItem(position);
                // draftsContent stores the draft as JSON; it is parsed back into a bean and passed
                // with its id so the builder can resume that draft.
                CatePartyDraftsBean bean = GsonUtils.fromJson(dbField.draftsContent, CatePartyDraftsBean.class);

                BuildCatePartyActivity.newInstance(c, dbField.draftsId, bean);
            }
        });
    }

    private void initActionbar(){
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.title_drafts);

            View btnBack = v.findViewById(R.id.back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            list = DBFactory.getDrafts().selectAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.upDate(list);
    }
}
