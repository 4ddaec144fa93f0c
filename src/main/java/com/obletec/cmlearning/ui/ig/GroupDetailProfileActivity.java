/*
 * Shows a group's profile (avatar, name, description and tag names) with a single join/exit
 * toggle. The Group comes from the launching intent and sits in one field shared by the toggle and
 * the EventBus handlers. For members, a tap sends a quit request after a confirmation dialog; for
 * others it sends a join request at once. The label and icon change only when the matching join or
 * quit event arrives. Those handlers also update the role, so the next tap takes the other branch.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Tag;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.QuitGroupEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 群组简介
 */
public class GroupDetailProfileActivity extends AbstractActivity implements View.OnClickListener {

    private View back;
    private View exit;
    private TextView tvJoinExit;

    /**
     * Read from the serializable intent extra in onCreate; every method here assumes it is
     * non-null.
     */
    private Group group;

    private static final String GROUP = "group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_profile);

        // Registered for the whole life of the activity so join/quit events reach the toggle;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        group = (Group) getIntent().getSerializableExtra(GROUP);

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        SimpleDraweeView groupAvatar = (SimpleDraweeView) findViewById(R.id.img_group_avatar);
        groupAvatar.setImageURI(group.getIconUrl());

        TextView groupName = (TextView) findViewById(R.id.tv_group_name);
        groupName.setText(group.getName());

        TextView groupDesc = (TextView) findViewById(R.id.tv_group_desc);
        groupDesc.setText(group.getDescription());

        // Tag names are joined with two spaces, so tags A, B, C give "A  B  C". The separator goes
        // before every tag except the first, and an empty list gives empty text.
        ArrayList<Tag> tags = group.getTags();
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            if (i != 0) {
                stringBuilder.append("  ");
            }
            stringBuilder.append(tag.getName());
        }

        TextView groupFlag = (TextView) findViewById(R.id.tv_group_flag);
        groupFlag.setText(stringBuilder.toString());

        exit = findViewById(R.id.v_exit);
        exit.setOnClickListener(this);

        tvJoinExit = (TextView) findViewById(R.id.tv_join_exit);

        // The toggle state comes from isMember alone: the exit style uses an accent color and the
        // join style uses the primary color. Bounds are set because setCompoundDrawables needs
        // them to draw.
        if (group.isMember()) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_exit);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJoinExit.setCompoundDrawables(drawable, null, null, null);
            tvJoinExit.setText("退出小组");
            tvJoinExit.setTextColor(Color.parseColor("#f1396d"));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_enter);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvJoinExit.setCompoundDrawables(drawable, null, null, null);
            tvJoinExit.setText("加入小组");
            tvJoinExit.setTextColor(getResources().getColor(R.color.primary));
        }
    }

    public void onEventMainThread(JoinGroupEvent event){
        // Setting the role keeps later taps in step with the new label.
        group.setRole("member");


        Drawable drawable = getResources().getDrawable(R.drawable.ic_exit);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvJoinExit.setCompoundDrawables(drawable, null, null, null);
        tvJoinExit.setText("退出小组");
        tvJoinExit.setTextColor(Color.parseColor("#f1396d"));
    }

    public void onEventMainThread(QuitGroupEvent event){
        // Reverting the role to guest makes the next tap send a join request without a dialog.
        group.setRole("guest");

        Drawable drawable = getResources().getDrawable(R.drawable.ic_enter);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvJoinExit.setCompoundDrawables(drawable, null, null, null);
        tvJoinExit.setText("加入小组");
        tvJoinExit.setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * Group must be Serializable to travel as the extra that onCreate reads with
     * getSerializableExtra.
     */
    public static void showActivity(Context context, Group group) {
        Intent intent = new Intent(context, GroupDetailProfileActivity.class);
        intent.putExtra(GROUP, group);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == exit) {
            // Leaving needs confirmation but joining does not.
            if (group.isMember()) {
                StringBuilder stringBuilder = new StringBuilder();
                // The confirmation text names the group, then says it will no longer appear under
                // 我的小组.
                stringBuilder.append("是否确认退出【").append(group.getName()).append("】？退出后该小组将不再显示在【我的小组】中。");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(stringBuilder.toString());
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMRequestManager.quitGroup(new CMRequestManager.QuitGroupCallback(group) {
                            @Override
                            public void onResult() {

                            }

                            @Override
                            public void onResultError(Result.ResultInfo resultInfo) {
                                UIUtils.showShortToast(resultInfo.getResultMsg());
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                CMRequestManager.joinGroup(new CMRequestManager.JoinGroupCallback(group) {
                    @Override
                    public void onResult() {

                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        // Errors only toast the server message, and the toggle stays as it was.
                        UIUtils.showShortToast(resultInfo.getResultMsg());
                    }
                });
            }

        }
    }
}
