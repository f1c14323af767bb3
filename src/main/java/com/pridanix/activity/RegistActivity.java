/*
 * Collects an account name and password, checks them locally and submits them through AccountLogin
 * with a registration flag. submit runs its checks in a fixed order and stops at the first failure
 * with a toast, so only one message shows at a time. An eye icon switches the password field
 * between hidden and plain text, and passwordVisible tracks which state it is in. Back and close
 * both return to LoginActivity and end this screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.login.AccountLogin;
import com.pridanix.login.BaseLogin;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

public class RegistActivity extends BaseActivity {
    private String account;
    private String password;
    /**
     * True while the password is shown as plain text. Every press of the toggle icon flips it.
     */
    private boolean passwordVisible = false;

    private ImageView accountDelete;
    private ImageView passwordToggle;
    private EditText accountEdit;  //输入账号
    private EditText passwordEdit;  //输入密码
    private Button registButton;
    private TextView protocolView;  //查看协议

    /**
     * Checks run in this order: empty account, empty password, account format, password format.
     * For example, an empty account with a badly formed password reports only the empty account.
     */
    private void submit() {
        account = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (account == null || account.equals("")) {
            ToastUtil.showToast(RegistActivity.this, "账号不能为空");
            return;
        }
        if (password == null || password.equals("")) {
            ToastUtil.showToast(RegistActivity.this, "密码不能为空");
            return;
        }
        if (!WhaleUtil.isUserNameCorrect(account)) {
            ToastUtil.showToast(RegistActivity.this, "账号格式不对");
            return;
        }
        if(!WhaleUtil.isPwdCorrect(password)){
            ToastUtil.showToast(RegistActivity.this, "密码格式不对");
            return;
        }
        BaseLogin login = new AccountLogin();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("open_id", account);
        // The password is sent twice: hashed with MD5 under password, and as typed under
        // passwordsee.
        data.put("password", WhaleUtil.getMD5(password));
        data.put("passwordsee", password);
        data.put("source", "DEFAULT");
        // callLogin receives the map exactly as built here. Every submission sets source to
        // DEFAULT and regist to 1.
        data.put("regist", 1);
        login.callLogin(RegistActivity.this, data);
    }

    @Override
    protected void initLayout() {
        setContentView("whale_regist_layout");
        titleView.setText(getString(ResUtil.getStringId(RegistActivity.this, "whale_regist")));
    }

    @Override
    protected void initListener() {
        accountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordToggle.setImageResource(ResUtil.getDrawableId(RegistActivity.this,
                            "qg_eye_open"));
                    // The plain text class shows the characters. Adding the password variation in
                    // the other branch masks them again.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordVisible = false;
                    passwordToggle.setImageResource(ResUtil.getDrawableId(RegistActivity.this,
                            "qg_eye_close"));
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, ProtocalActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts LoginActivity before finishing, so the user lands on the login
                // screen rather than on whatever was below this one. Close does the same.
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        accountDelete = (ImageView)findViewById(ResUtil.getId(RegistActivity.this, "account_delete"));
        passwordToggle = (ImageView)findViewById(ResUtil.getId(RegistActivity.this, "regist_see"));
        accountEdit = (EditText)findViewById(ResUtil.getId(RegistActivity.this, "regist_account_edit"));
        passwordEdit=(EditText)findViewById(ResUtil.getId(RegistActivity.this, "regist_pwd_edit"));
        registButton=(Button)findViewById(ResUtil.getId(RegistActivity.this, "regist_btn"));
        protocolView = (TextView)findViewById(ResUtil.getId(RegistActivity.this, "protocal"));
    }

    @Override
    protected void initData() {

    }
}
