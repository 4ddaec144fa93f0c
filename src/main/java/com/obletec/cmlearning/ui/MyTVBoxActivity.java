/*
 * Lists the TV boxes saved in the local SQLite store and lets the user connect to, rename or
 * delete each one. When the screen is started with a "tvBox" extra, a rename dialog opens at once.
 * Confirming it renames the stored entry with the same device id, or inserts the box if no such
 * entry exists. TvAdapter holds the list and the id of the single expanded row, and tapping a row
 * toggles its action buttons. Every database change is followed by initData, which reloads the
 * whole list. Each bind checks CMLearningApplication to decide which box is shown as connected.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.multiscreen.TVBox;
import com.chinamobile.multiscreen.TVBoxUtils;
import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.db.TVBoxSqliteManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.DeviceUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import org.json.JSONObject;

public class MyTVBoxActivity extends AbstractActivity {
    RecyclerView mRecyclerView;
    TvAdapter mTvAdapter;

    /**
     * Passes the box as a Serializable extra; with null, initExtra opens no dialog and only the
     * list is shown.
     */
    public static void showMyTVBoxActivity(Activity activity, TVBox tvBox) {
        Intent intent = new Intent(activity, MyTVBoxActivity.class);
        intent.putExtra("tvBox", tvBox);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tvbox);
        // initExtra runs before initUI, so the rename dialog is built before mTvAdapter exists.
        // That works because its confirm handler, which calls initData, can only run after
        // onCreate has finished.
        initExtra();
        initUI();
        initData();
    }

    private void initExtra() {
        TVBox tvBox = (TVBox) getIntent().getSerializableExtra("tvBox");
        if(tvBox != null) {
            showRenameDialog(tvBox);
        }
    }

    private void initUI() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_tv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).size(UIUtils.dip2px(1.0F)).color(UIUtils.getColor(R.color.background)).build());
        mTvAdapter = new TvAdapter();
        mRecyclerView.setAdapter(mTvAdapter);
    }

    /**
     * Replaces the adapter's list with a fresh query; any exception is printed and the old list
     * stays on screen.
     */
    private void initData() {
        try {
            mTvAdapter.setTVBoxs(TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRenameDialog(final TVBox tvBox) {
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename, null);
        final EditText et = (EditText) viewDialog.findViewById(R.id.et_new_name);
        try {
            // The default name is a fixed prefix plus the number of saved boxes, so with 2 saved
            // boxes the field starts as the prefix followed by 2. If the query throws, the field
            // stays empty.
            et.setText("电视" + TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase()).size());
            et.setSelection(et.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the device name the box carries, for reference next to the new name.
        TextView tv = (TextView) viewDialog.findViewById(R.id.tv_old_name); tv.setText(tvBox.getDeviceName());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更改设备昵称");
        builder.setView(viewDialog);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A linear scan by device id chooses between update and insert, so confirming
                    // for a box that is already stored renames it instead of adding a second row.
                    boolean sameDeviceIdFounded = false;
                    for (TVBox tvBox1 : TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase())) {
                        if(tvBox1.getDeviceId().equals(tvBox.getDeviceId())) {
                            sameDeviceIdFounded = true;
                            break;
                        }
                    }
                    if(sameDeviceIdFounded) {
                        TVBoxUtils.setTVBoxName(TVBoxSqliteManager.getSqliteDataBase(), et.getText().toString(), tvBox.getDeviceId());
                        initData();
                    } else {
                        // The insert stores the typed name together with the box's MAC address, IP
                        // address and port.
                        TVBoxUtils.addNewTVBox(TVBoxSqliteManager.getSqliteDataBase(),
                                tvBox.getDeviceId(), et.getText().toString(), tvBox.getMacAddress(), tvBox.getIPAddress(), tvBox.getPort());
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * mCurrentDeviceId marks the one row whose action bar is open; null means every bar is closed.
     */
    class TvAdapter extends XRecyclerViewAdapter<TvAdapter.ViewHolder> {
        List<TVBox> mTVBoxs = new ArrayList<>();
        String mCurrentDeviceId = null;
        /**
         * Keeps the given list itself, so removeTVBox later changes this same list.
         */
        public void setTVBoxs(List<TVBox> tvBoxs) {
            mTVBoxs = tvBoxs;
            notifyDataSetChanged();
        }

        /**
         * Removes the box from the in-memory list only; the delete button removes the database row
         * separately.
         */
        public void removeTVBox(TVBox tvBox) {
            mTVBoxs.remove(tvBox);
            notifyDataSetChanged();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            // Tapping the open row closes it, and tapping another row opens that one and closes
            // the old one, since only one id is kept. The full refresh rebinds every row so each
            // visibility is updated.
            if(getItem(position).getDeviceId().equals(mCurrentDeviceId)) {
                mCurrentDeviceId = null;
                notifyDataSetChanged();
            } else {
                mCurrentDeviceId = getItem(position).getDeviceId();
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            // Returning false leaves long clicks unhandled.
            return false;
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the ViewHolder sets its own layout params.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_tv_box, null), this);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder holder, int position, int viewType) {
            final TVBox tvBox = getItem(position);
            if(tvBox.getDeviceId().equals(mCurrentDeviceId)) {
                holder.llytAction.setVisibility(View.VISIBLE);
            } else {
                holder.llytAction.setVisibility(View.GONE);
            }
            holder.tvName.setText(tvBox.getDeviceName());
            // A row shows as connected when its device id equals that of the box stored in
            // CMLearningApplication.
            if(CMLearningApplication.getTVBox() != null && CMLearningApplication.getTVBox().getDeviceId().equals(tvBox.getDeviceId())) {
                holder.ivConnected.setImageResource(R.drawable.ic_checkbox_pressed);
                holder.tvStatus.setText("已连接");
            } else {
                holder.ivConnected.setImageResource(R.drawable.ic_checkbox_nor);
                holder.tvStatus.setText("未连接");
            }
            // Listeners are set again on every bind so they capture this position's tvBox, not the
            // one a recycled holder showed before.
            holder.btnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRenameDialog(tvBox);
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Removes the row from the screen first, then the stored entry by device
                        // id; any exception is only printed.
                        removeTVBox(tvBox);
                        TVBoxUtils.removeAddedTVBox(TVBoxSqliteManager.getSqliteDataBase(), tvBox.getDeviceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection runs on a new thread and sends this device's id, the user's
                    // id and msisdn, and the saved password.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = TVBoxUtils.connectToTVBox(tvBox.getIPAddress(), tvBox.getPort(), DeviceUtil.getDeviceId(), UserManager.getInstance().getUser().getUserId(), UserManager.getInstance().getUser().getMsisdn(), CMPreferenceManager.getInstance().getPassword());
                                LogUtil.d("connect tv " + tvBox.getIPAddress(), result);
                                JSONObject objRoot = new JSONObject(result);
                                // Only a resultCode of "1009" makes this box the connected one.
                                // Any other reply, or a reply that is not valid JSON, leaves the
                                // list unchanged.
                                if("1009".equals(objRoot.optString("resultCode"))) {
                                    CMLearningApplication.setTVBox(tvBox);
                                    // The refresh is posted back from the worker thread, because
                                    // adapter notifications have to run on the UI thread.
                                    runOnUiThreadWithStateCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
        }

        @Override
        public int getWrappedItemViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return 0;
        }

        @Override
        public int getWrappedItemCount() {
            return mTVBoxs.size();
        }

        public TVBox getItem(int position) {
            return mTVBoxs.get(position);
        }

        class ViewHolder extends XRecyclerViewHolder {
            ImageView ivConnected;
            TextView tvName;
            TextView tvStatus;
            LinearLayout llytAction;
            Button btnConnect;
            Button btnRename;
            Button btnDelete;

            public ViewHolder(View itemView, XRecyclerViewAdapter adapter) {
                super(itemView, adapter);
                // Needed because the item view was inflated without a parent and so has no layout
                // params of its own.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ivConnected = (ImageView) itemView.findViewById(R.id.iv_connected);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
                llytAction = (LinearLayout) itemView.findViewById(R.id.llyt_action);
                btnConnect = (Button) itemView.findViewById(R.id.btn_connect);
                btnRename = (Button) itemView.findViewById(R.id.btn_rename);
                btnDelete = (Button) itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}
