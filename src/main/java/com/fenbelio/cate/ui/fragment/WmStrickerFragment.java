/*
 * Lists the entries of the asset folder wm/wm in a horizontal list and, when one is tapped, passes
 * its name to the hosting activity's page script. The names are read once in onViewCreated and
 * kept in paths, and both the adapter and onItemClick index into that array by position. A tap
 * wraps the name in a JSON object under the key filepath and calls the JS function addImg, so the
 * fragment must be hosted by BuildWarterMarkActivity.
 */
package com.fenbelio.cate.ui.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.ui.view.HorizontalListView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.BuildWarterMarkActivity;
import com.fenbelio.cate.ui.adapter.WMGridAdapter;

import java.io.IOException;
import java.util.HashMap;

public class WmStrickerFragment extends MFragment implements AdapterView.OnItemClickListener {

    public static WmStrickerFragment newInstance() {
        return new WmStrickerFragment();
    }


    private HorizontalListView wmlist;

    private WMGridAdapter wmAdapter;
    private String[] paths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_stricker, null);
        wmlist = (HorizontalListView) view.findViewById(R.id.wmlist);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AssetManager am = getActivity().getAssets();
        try {
            // AssetManager.list returns entry names relative to the folder, so the value sent
            // later is a bare file name, not a full asset path.
            paths = am.list("wm/wm");
            L.i(paths.length);
        } catch (IOException e) {
            // On IOException, paths keeps its previous value (null on first creation) and is still
            // passed to the adapter.
            e.printStackTrace();
        }
        wmAdapter = new WMGridAdapter(getActivity(),paths);
        wmlist.setDividerWidth(10);
        wmlist.setOnItemClickListener(this);
        wmlist.setAdapter(wmAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToastUtils.showShortTimeMsg(position + "");
        HashMap<String, String> map = new HashMap<String, String>();
        // The position indexes paths directly, which relies on the adapter showing the same array
        // in the same order; tapping the third item sends {"filepath": paths[2]}.
        map.put("filepath", paths[position]);
        ((BuildWarterMarkActivity) getActivity()).callJSfunction("addImg", GsonUtils.toJson(map));
    }
}
