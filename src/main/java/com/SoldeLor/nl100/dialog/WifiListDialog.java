/*
 * Dialog that lists Wi-Fi entries through a WifiAdapter and reports the chosen one when Continue
 * is pressed. The data list is shared with the adapter, so setData refills it in place. A tap on a
 * row stores its index in sposition and highlights the row, and onClick reads that index back.
 * Cancel, or Continue without a valid selection, only dismisses.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.WifiAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ListView lv;
    private WifiAdapter adapter;
    private Activity mActivity;
    /**
     * This same list instance is handed to the adapter, so it has to be changed in place rather
     * than reassigned.
     */
    private List<WifiAdapter.WifiBean> data = new ArrayList<>();
    private String title = "";
    private SelectListener listener;
    private TextView tv_title;
    /**
     * Index of the row the user tapped; -1 means nothing is chosen.
     */
    private int sposition = -1;

    public WifiListDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        setContentView(R.layout.dialog_wifi_list);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv_wifi);
        adapter = new WifiAdapter(mContext, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty name cannot be selected.
                if (TextUtils.isEmpty(data.get(position).name)) {
                    return;
                }
                sposition = position;
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only moves the adapter's highlight and leaves sposition unchanged, so Continue reports only
     * a row the user tapped.
     */
    public void setSelect(int position) {
        if (adapter != null) {
            adapter.setSelected(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<WifiAdapter.WifiBean> data) {
        // A null list is ignored and the current rows stay in place.
        if (data == null)
            return;
        this.data.clear();
        this.data.addAll(data);
        // The old index may not match the new rows, so the selection is reset.
        this.sposition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the text into the layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            case R.id.btn_continue: {
                dismiss();
                if (listener != null) {
                    // The callback fires only for a selection inside the current list; with
                    // sposition at -1, Continue just dismisses.
                    if (sposition >= 0 && sposition < data.size()) {
                        listener.onSelect(data.get(sposition));
                    }
                }
                break;
            }
        }
    }

    public interface SelectListener {
        void onSelect(WifiAdapter.WifiBean wifi);
    }
}
