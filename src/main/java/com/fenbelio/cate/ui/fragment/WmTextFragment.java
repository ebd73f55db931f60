package com.fenbelio.cate.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.BuildWarterMarkActivity;

import java.util.HashMap;

/**
 * Text tab of the watermark editor: the typed text is sent to the host page's addText function,
 * which lays it over the picture.
 */
public class WmTextFragment extends MFragment implements View.OnClickListener {

    public static WmTextFragment newInstance() {
        return new WmTextFragment();
    }

    private EditText etxText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_text, null);
        etxText = (EditText) view.findViewById(R.id.wm_text_input);
        view.findViewById(R.id.wm_text_add).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String text = etxText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils.showShortTimeMsg(R.string.wm_text_hint);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("text", text);
        // The host activity must be a BuildWarterMarkActivity, as for the sticker tab.
        ((BuildWarterMarkActivity) getActivity()).callJSfunction("addText", GsonUtils.toJson(map));
        etxText.setText("");
    }
}
