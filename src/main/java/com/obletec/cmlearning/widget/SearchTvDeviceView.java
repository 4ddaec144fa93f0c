/*
 * Runs a full-screen popup listing the TV devices known to the WimoUtil singleton and lets the
 * user pick one to push the screen to. The constructor registers with WimoUtil as a listener,
 * inflates the layout and wires the list adapter. show() opens the popup and fills the list.
 * Device add, remove, connect and interrupt events refill it from WimoUtil's current list. Tapping
 * a row either switches the current device or keeps it, reports to IPushScreen, and closes the
 * popup. release() detaches the listener again.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.event.WimoEvent;
import com.obletec.cmlearning.ui.player.IPushScreen;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.util.WimoUtil;
import com.dorlarex.adapter.AbstractRecyclerViewAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import wimo.tx.upnp.util.datamodel.UpnpDevice;

public class SearchTvDeviceView implements View.OnClickListener, WimoUtil.WimoListener {
    private final View view;

    private final View close;

    private final RecyclerView deviceList;

    private final View searching;

    private final PopupWindow popupWindow;

    private final Context mContext;

    private TVDeviceAdapter tvDeviceAdapter;

    private final View refresh;

    private final IPushScreen mIPushScreen;

    public SearchTvDeviceView(Context context,IPushScreen iPushScreen) {
        mContext = context;
        mIPushScreen = iPushScreen;

        // Listener registration happens at construction, so events can update the list before
        // show() is called; release() is the matching removal.
        WimoUtil.getInstance().register();
        WimoUtil.getInstance().addListener(this);

        view = LayoutInflater.from(context).inflate(R.layout.view_search_tv_device, null);

        // Clicks on the body reach onClick but match neither branch, so they are consumed with no
        // action.
        view.findViewById(R.id.body).setOnClickListener(this);

        close = view.findViewById(R.id.close);
        close.setOnClickListener(this);

        refresh = view.findViewById(R.id.refresh_tv_device);
        refresh.setOnClickListener(this);

        deviceList = (RecyclerView) view.findViewById(R.id.device_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        deviceList.setLayoutManager(linearLayoutManager);
        deviceList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).size(UIUtils.dip2px(1)).colorResId(R.color.light_gray).build());
        tvDeviceAdapter = new TVDeviceAdapter(context);
        deviceList.setAdapter(tvDeviceAdapter);

        searching = view.findViewById(R.id.searching);

        // The popup fills the screen and is focusable. With outside touches disabled, it closes
        // only through the close button, a row tap or the back key.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        // An empty background drawable is the usual way to let a PopupWindow handle dismissal on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The list is refreshed at each show, so it reflects devices found while the popup was hidden.
     */
    public void show(View root) {
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        setData(WimoUtil.getInstance().getDeviceList());
    }

    /**
     * The searching indicator is shown only while the list is empty; the adapter is updated in
     * both cases.
     */
    private void setData(ArrayList<UpnpDevice> deviceList) {
        if (deviceList.size() > 0) {
            searching.setVisibility(View.GONE);
        }
        else {
            searching.setVisibility(View.VISIBLE);
        }
        tvDeviceAdapter.setData(deviceList);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        }
        else if (v == refresh) {
            WimoUtil.getInstance().reSearchDevice();
        }
    }

    private void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only removes the listener; the register() call from the constructor is not undone here.
     */
    public void release() {
        WimoUtil.getInstance().removeListener(this);
    }

    /**
     * Actions are compared case-insensitively, and the four handled actions all reload the full
     * list from WimoUtil. Any other action is ignored.
     */
    @Override
    public void onEvent(WimoEvent wimoEvent) {
        if ("action_addDevice".equalsIgnoreCase(wimoEvent.getAction()) || "action_delDevice".equalsIgnoreCase(wimoEvent.getAction())) {
            setData(WimoUtil.getInstance().getDeviceList());
        }
        else if ("action_connected".equalsIgnoreCase(wimoEvent.getAction())) {
            setData(WimoUtil.getInstance().getDeviceList());
        }
        else if ("action_interrupt".equalsIgnoreCase(wimoEvent.getAction())) {
            setData(WimoUtil.getInstance().getDeviceList());
        }
    }

    @Override
    public void onVolume(int volume) {

    }

    @Override
    public void onPlayStatus(WimoUtil.EPlayingState state) {

    }

    public class TVDeviceAdapter extends AbstractRecyclerViewAdapter<UpnpDevice, TVDeviceAdapter.MyViewHolder> {

        protected TVDeviceAdapter(Context context) {
            super(context);
        }

        public class MyViewHolder extends AbstractRecyclerViewAdapter.ViewHolder {
            /**
             * Written on every bind, so the click handler resolves the item currently shown in
             * this row rather than the one it was created for.
             */
            private int position;

            /**
             * Field initializers run right after the super call in the constructor, so these
             * lookups happen only once the base holder has received convertView.
             */
            private final View connected = getView(R.id.connected);

            private final TextView deviceName = (TextView) getView(R.id.tv_device_name);

            public MyViewHolder(View convertView) {
                super(convertView);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpnpDevice device = getItem(position);
                        String udn = device.getProperty("UDN");
                        // Here the UDN match is case-sensitive, unlike the case-insensitive match
                        // used when binding rows.
                        if (!WimoUtil.getInstance().getCurrentUDN().equals(udn)) {
                            WimoUtil.getInstance().setCurrentUpnpDevice(device);
                            // Rebinds every row so the selected marker moves to the newly chosen
                            // device; onPushScreen(false) tells the caller the device changed, and
                            // true that it stayed the same.
                            notifyDataSetChanged();
                            mIPushScreen.onPushScreen(false);
                        }
                        else {
                            mIPushScreen.onPushScreen(true);
                        }

                        dismiss();
                    }
                });
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the layout's root params, so width and a 44 dp row
            // height are set explicitly.
            View view = LayoutInflater.from(context).inflate(R.layout.item_tv_device, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(44)));
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.position = position;
            UpnpDevice device = getItem(position);
            holder.deviceName.setText(device.getProperty("friendlyName"));
            String udn = device.getProperty("UDN");
            // Only the row whose UDN matches the current device gets the selected state, the
            // selected icon and the connected marker; all others are reset, since rows are reused.
            if (udn.equalsIgnoreCase(WimoUtil.getInstance().getCurrentUDN())) {
                holder.deviceName.setSelected(true);
                holder.deviceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_device_selected), null, null, null);
                holder.connected.setVisibility(View.VISIBLE);
            }
            else {
                holder.deviceName.setSelected(false);
                holder.deviceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_device_nor), null, null, null);
                holder.connected.setVisibility(View.GONE);
            }
        }
    }

}
