package com.dramedor.auto.ui.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DeviceSelectAdapter;

/**
 * Popup of the device tab listing the scanned camera Wi-Fi networks; a spinner shows while the
 * scan refreshes, and the close view goes to the given click listener.
 */
public class SelectPopupWindow extends PopupWindow {

    private final View refreshView;

    public SelectPopupWindow(Activity activity, DeviceSelectAdapter adapter, View.OnClickListener listener) {
        super(View.inflate(activity, R.layout.start_select_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_select_device);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        root.findViewById(R.id.close_popu).setOnClickListener(listener);
        refreshView = root.findViewById(R.id.pb_select_refresh);
    }

    public void startRefresh() {
        refreshView.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        refreshView.setVisibility(View.INVISIBLE);
    }
}
