/*
 * Shows the avatar and nickname of a User passed in the intent, with a back button. Everything
 * shown comes from that passed User; no request is made.
 */
package com.obletec.cmlearning.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.util.CMImageLoadUtil;

/**
 * Another user's profile as a topic or comment carries it: avatar and nickname.
 */
public class UserProfileActivity extends AbstractActivity {

    /**
     * Callers must pass a non-null User that can be serialized, since onCreate reads its nickname
     * without a check.
     */
    public static void showUserProfileActivity(Context context, User user) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is read back under the same "user" key that showUserProfileActivity writes.
        User user = (User) getIntent().getSerializableExtra("user");
        CMImageLoadUtil.displayAvatar(user, (ImageView) findViewById(R.id.iv_avatar));
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.getNickname());
    }
}
