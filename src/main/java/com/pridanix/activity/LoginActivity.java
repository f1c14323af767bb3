/*
 * Shows the login screen, prefills it from locally saved accounts, and starts either an account
 * login or a guest login through AccountLogin, which receives this activity. initData loads the
 * saved list from WhaleUtil and puts its first entry into the two edit boxes. The drop-down arrow
 * builds a PopupWindow on first use; its AccountAdapter reads the same accountList, so picking a
 * row refills the boxes. Deleting a row goes through DeleteDialog to deleteLogic, which removes it
 * from the database, the list and the adapter together. Both login buttons first check whether the
 * activity held by User is finishing, and if so open a demo MainActivity by class name instead.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.pridanix.bean.UserInfo2;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.login.AccountLogin;
import com.pridanix.login.BaseLogin;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.WhaleUtil;
import com.pridanix.widget.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    private ImageView pwdSeeButton,accountDropButton, accountClearButton, pwdClearButton;

    private EditText accountEdit, pwdEdit;

    private TextView registText;

    private Button loginButton,playButton;

    /**
     * Tracks whether the password box shows plain text; togglePwdVisible flips this flag and the
     * eye icon together, so the two always match.
     */
    private boolean passwordVisible = false;

    private AccountAdapter accountAdapter;

    /**
     * Holds only the guest-login call; the account login in login() uses its own local instance.
     */
    private BaseLogin loginApi;


    /**
     * Saved accounts shared by initData, the adapter, the popup click handler and deleteLogic.
     * Adapter positions are indexes into this list, so any removal must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<UserInfo2> accountList;

    private MaxListView accountListView;

    /**
     * Built once, on the first drop-down tap while the list is non-empty, and reused for every
     * later tap.
     */
    private PopupWindow popupWindow;

    /**
     * Switching the input type between plain text and text-password is what reveals or masks the
     * characters; the eye image is swapped to show the new state.
     */
    private void togglePwdVisible() {
        if (!passwordVisible) {
            passwordVisible = true;
            pwdSeeButton.setImageResource(ResUtil.getDrawableId(this,"qg_eye_open"));
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            passwordVisible = false;
            pwdSeeButton.setImageResource(ResUtil.getDrawableId(this,"qg_eye_close"));
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
    /**
     * Anchor for the account popup and the source of its width and row-height limit.
     */
    private  LinearLayout usernameLayout;

    /**
     * Once the popup exists, every tap only shows or hides it, even if the list has since become
     * empty. Before that, a null or empty list returns early, so the popup is never built without
     * rows.
     */
    private void toggleAccountPopup(){
        if (popupWindow!=null ){
            if (!popupWindow.isShowing()){
                popupWindow.showAsDropDown(usernameLayout);
            }else {
                popupWindow.dismiss();
            }
            return;
        }
        if (accountList == null || accountList.size()==0){
            return;
        }
        // A freshly built popup is not showing, so the first tap always opens it.
        initAccountPopup();
        if (!popupWindow.isShowing()){
            popupWindow.showAsDropDown(usernameLayout);
        }else {
            popupWindow.dismiss();
        }
    }

    /**
     * Sizes are read from usernameLayout at the first tap and never again: the popup takes the
     * row's width, and the list gets three times its height, e.g. a 120 px row passes 360 to
     * setListViewHeight.
     */
    private void initAccountPopup(){

        accountAdapter = new AccountAdapter();
        accountListView = new MaxListView(this);
        accountListView.setFocusable(false);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        accountListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setVerticalScrollBarEnabled(false);
        accountListView.setHorizontalScrollBarEnabled(false);
        accountListView.setListViewHeight(usernameLayout.getHeight()*3);
        // The last argument makes the popup focusable; with outside touch enabled and a background
        // drawable set, a tap outside the popup closes it.
        popupWindow = new PopupWindow(accountListView,usernameLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(this,"whale_divider_line")));
        accountListView.setDividerHeight(WhaleUtil.dip2px(this, 1.0F));
        accountListView.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"whale_edit_popview_bg")));
        accountAdapter.notifyDataSetChanged();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        // The click position indexes accountList directly, which holds because the adapter serves
        // that same list.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfo2 account = accountList.get(i);
                setTextByAccountData(account);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Last account name and password read from the boxes by login().
     */
    private String accountName, password;

    /**
     * Stops with a toast if either box is empty. Otherwise it sends a DEFAULT-source request with
     * the account as open_id and the password both MD5-hashed and as typed; the reply is handled
     * inside AccountLogin.callLogin.
     */
    private void login() {
        accountName = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if (accountName == null || accountName.equals("")) {
            ToastUtil.showToast(this, "请输入账号");
            return;
        }
        if (password == null || password.equals("")) {
            ToastUtil.showToast(this, "请输入密码");
            return;
        }
        BaseLogin api = new AccountLogin();
        HashMap<String, Object> requestBean = new HashMap<String, Object>();
        requestBean.put("source", "DEFAULT");
        requestBean.put("open_id", accountName);
        requestBean.put("password", WhaleUtil.getMD5(password));
        requestBean.put("passwordsee", password);
        api.callLogin(this, requestBean);
    }

    /**
     * Hides the back and close buttons. Together with the empty onBackPressed, this leaves logging
     * in, registering or the play button as the only ways off this screen.
     */
    @Override
    protected void initLayout() {
        setContentView("whale_login_layout");
        titleView.setText(getString(ResUtil.getStringId(this,"whale_login")));
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {

        // Finishing here means the registration screen does not return to this instance.
        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Disabled on the first tap so repeated taps cannot start several guest logins; this class
        // never re-enables it.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setEnabled(false);
                // When the activity stored in User is finishing, the demo MainActivity is opened
                // by class name instead. A missing class is only printed and reported to the crash
                // reporter, which leaves this screen open.
                if (User.getInstance().getActivity().isFinishing()) {
                    try {
                        Class c = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, c);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                    }
                } else {
                    // A guest gets a random six-character secret, sent hashed and as plain text
                    // like the account login. No open_id is sent.
                    String secret = WhaleUtil.createRandom(false, 6);
                    HashMap<String, Object> requestBean = new HashMap<String, Object>();
                    requestBean.put("source", "GUEST");
                    requestBean.put("password", WhaleUtil.getMD5(secret));
                    requestBean.put("passwordsee",secret);
                    loginApi = new AccountLogin();
                    loginApi.callLogin(LoginActivity.this, requestBean);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same finishing check as the play button, but this button stays enabled, so it
                // can be pressed again.
                if (User.getInstance().getActivity().isFinishing()) {
                    try {
                        Class c = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, c);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                    }
                } else {
                    login();
                }
            }
        });
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });
        pwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdEdit.setText("");
            }
        });
        accountDropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG","-----------------------");
                toggleAccountPopup();
            }
        });

        pwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePwdVisible();
            }
        });
        // Back and close both report a cancel to the PridaNix login notifier rather than finishing
        // the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });
    }

    /**
     * Every widget is looked up by resource name through ResUtil, so each name must exist in
     * whale_login_layout for the listeners set later to have a view.
     */
    @Override
    protected void initView() {
        loginButton = ((Button) findViewById(ResUtil.getId(this,"login_btn")));
        playButton = (Button) findViewById(ResUtil.getId(this,"play_btn"));
        pwdSeeButton = (ImageView) findViewById(ResUtil.getId(this,"pwd_see"));
        accountDropButton = (ImageView) findViewById(ResUtil.getId(this,"account_drop"));
        accountEdit = ((EditText) findViewById(ResUtil.getId(this,"login_account_edit")));
        pwdEdit = ((EditText) findViewById(ResUtil.getId(this,"login_pwd_edit")));
        registText = (TextView) findViewById(ResUtil.getId(this,"regist_text"));
        accountClearButton = (ImageView) findViewById(ResUtil.getId(this,"account_clear"));
        pwdClearButton = (ImageView) findViewById(ResUtil.getId(this,"pwd_clear"));
        usernameLayout=(LinearLayout)findViewById(ResUtil.getId(this,"rl_username"));

    }

    /**
     * The first saved account prefills both boxes; an empty list leaves them blank.
     */
    @Override
    protected void initData() {
        accountList = WhaleUtil.getAccountList(this);
        if (accountList.size()>0){
            setTextByAccountData(accountList.get(0));
        }
    }

    /**
     * Called at start, when a popup row is picked, and after a deletion. It copies the saved name
     * and password straight into the boxes.
     */
    public void setTextByAccountData(UserInfo2 account){
        accountEdit.setText(account.accountName);
        pwdEdit.setText(account.password);
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Left empty without calling super, so the system back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Reads accountList on every call, so the count and the rows follow the list as soon as
     * notifyDataSetChanged is called.
     */
    private class AccountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int i) {
            return accountList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i ;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row together with its ViewHolder tag, and otherwise inflates
            // whale_account_item and caches its two child views. The clear listener is set again
            // on every bind because a recycled view may have belonged to another position; it
            // captures this row's account and index for the delete dialog.
            ViewHolder holder;
            final UserInfo2 account = accountList.get(i);
            if(view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(LoginActivity.this).inflate(ResUtil.getLayoutId(LoginActivity.this,"whale_account_item"),null);//通过LayoutInflater获得view
                holder.clearButton = (ImageView) view.findViewById(ResUtil.getId(LoginActivity.this,"btn_clear"));
                holder.userNameText = (TextView) view.findViewById(ResUtil.getId(LoginActivity.this,"user_name"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.userNameText.setText(account.accountName);
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("LoginActivity","clear click i="+i);
                    new DeleteDialog(LoginActivity.this, ResUtil.getStyleId(LoginActivity.this,"whale_dialog"),account,i).show();
                }
            });
            return view;
        }
    }
    /**
     * Confirmation dialog for removing one saved account. Confirming calls deleteLogic with the
     * row's account and index and then dismisses; cancelling only dismisses.
     */
    public class DeleteDialog extends Dialog {

        private Activity activity;

        private TextView cancelText,sureText;

        public DeleteDialog(@NonNull Context context) {
            super(context);
        }

        public DeleteDialog(@NonNull Context context, int themeResId,final UserInfo2 account,final int i) {
            super(context, themeResId);
            // The context must be an Activity for this cast; the adapter passes LoginActivity
            // itself.
            activity = (Activity) context;
            setContentView(ResUtil.getLayoutId(context,"whale_delete_layout"));
            // Touches outside do not dismiss the dialog, so the user must choose cancel or
            // confirm.
            setCanceledOnTouchOutside(false);
            cancelText = (TextView) findViewById(ResUtil.getId(activity,"delete_cancel"));
            sureText = (TextView) findViewById(ResUtil.getId(activity,"delete_sure"));
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            sureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteLogic(account,i);
                    dismiss();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

        }
    }
    /**
     * Deletes the database row whose id matches account.id, then drops index i from accountList
     * and refreshes the adapter. A failing statement is only logged, and the in-memory entry is
     * removed anyway. If accounts remain, the boxes are refilled from the new first entry, e.g.
     * deleting entry 0 of three shows the former entry 1. When the last account goes, the boxes
     * keep their old text.
     */
    public void deleteLogic(UserInfo2 account,int i){
        SQLiteDatabase db = new AccountDbHelper(LoginActivity.this).getReadableDatabase();
        String sql = "delete from account_table where id=?";
        Log.e("Login","excuteSql:"+sql);
        try {
            db.execSQL(sql, new Object[]{account.id});
            Log.e("Login","excuteSql:success");
        }catch (Exception  e){
            Log.e("Login","excuteSql:fail");
        }
        db.close();
        accountList.remove(i);
        accountAdapter.notifyDataSetChanged();
        if (accountList.size()>0){
            setTextByAccountData(accountList.get(0));
        }
    }

    /**
     * Caches the name text and clear button of an inflated row so getView can skip findViewById on
     * reuse.
     */
    class ViewHolder{
        private TextView userNameText;
        private ImageView clearButton;

    }
}
