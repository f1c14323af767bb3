/*
 * Account screen reached from the floating menu. initLayout titles the shared bar and hides skip,
 * and initView binds four entries. initListener makes back and close finish the screen and sends
 * the three action entries through open. initData fills the name and shows each action only when
 * it applies. Every action starts its target and finishes this screen, so the account screen is
 * not left below it on the stack.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.util.ResUtil;

/**
 * The account screen of the floating menu: the user name and the way to the password change,
 * the user name binding of a guest and the real-name form, which each come back here.
 */
public class UserCenterActivity extends BaseActivity {
    private TextView userNameText, modifyText, setUsernameText, identifyText;

    @Override
    protected void initLayout() {
        setContentView("whale_user_center_layout");
        titleView.setText(getString(ResUtil.getStringId(this, "whale_user_center")));
        skipView.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        userNameText = (TextView) findViewById(ResUtil.getId(this, "uc_username"));
        modifyText = (TextView) findViewById(ResUtil.getId(this, "uc_modify"));
        setUsernameText = (TextView) findViewById(ResUtil.getId(this, "uc_set_username"));
        identifyText = (TextView) findViewById(ResUtil.getId(this, "uc_identify"));
    }

    @Override
    protected void initListener() {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(close);
        closeButton.setOnClickListener(close);
        modifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(UserCenterActivity.this, ModifyActivity.class));
            }
        });
        setUsernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(UserCenterActivity.this, SetUsernameActivity.class));
            }
        });
        identifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "from" extra tells IdentifyActivity it was opened here; the test shows it
                // then offers skip, which leads back to a new account screen.
                open(new Intent(UserCenterActivity.this, IdentifyActivity.class).putExtra("from", "usercenter"));
            }
        });
    }

    @Override
    protected void initData() {
        userNameText.setText(UserParam.getUserName());
        // Binding a user name is offered only when getIsGuest() is 1; any other value hides the
        // entry.
        setUsernameText.setVisibility(UserParam.getIsGuest() == 1 ? View.VISIBLE : View.GONE);
        // The real-name entry stays visible while no identity is stored, whether it is null or
        // empty, since TextUtils.isEmpty treats both alike.
        identifyText.setVisibility(TextUtils.isEmpty(UserParam.getIdentity()) ? View.VISIBLE : View.GONE);
    }

    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }
}
