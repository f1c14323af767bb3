/*
 * Lets the current account bind a user name and password, then replaces the locally stored account
 * with the one the server returns. initData captures the current account id before any request is
 * sent, because a successful response overwrites that id in UserParam, and the old row is then
 * removed using the captured value. submit validates the three fields, builds a signed request
 * with device details and hashed passwords, and sends it. On success, the new identity is written
 * to UserParam and to the account table, the old row is deleted and the screen closes.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.sdk.User;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换为用户名绑定
 */
public class SetUsernameActivity extends BaseActivity {
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private Button commitButton;
	private ImageView accountClear;
	private ImageView passwordToggle;
	private ImageView confirmToggle;
	/**
	 * Each flag tracks one field, so the password and confirmation fields are shown or masked
	 * independently.
	 */
	private boolean passwordVisible = false;
	private boolean confirmVisible = false;
	private String account;
	/**
	 * Holds the password exactly as typed. saveAccount stores this value in the password column,
	 * not the MD5 hash that is sent to the server.
	 */
	private String password;
	private String confirmPassword;
	/**
	 * Id of the account before binding. It is read in initData and later used to delete that
	 * account's row.
	 */
	private String userId;

	@Override
	protected void initLayout() {
		setContentView("whale_set_username_layout");
		titleView.setText(getString(ResUtil.getStringId(SetUsernameActivity.this, "setusername")));
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reopens the user center before finishing, while close only finishes and
				// returns to whatever was below this screen.
				Intent intent = new Intent(SetUsernameActivity.this, UserCenterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		accountClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountEdit.setText("");
			}
		});
		passwordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!passwordVisible) {
					passwordVisible  = true;
					passwordToggle.setImageResource(ResUtil.getDrawableId(SetUsernameActivity.this,"qg_eye_open"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					passwordVisible  = false;
					passwordToggle.setImageResource(ResUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_close"));
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		confirmToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!confirmVisible) {
					confirmVisible  = true;
					confirmToggle.setImageResource(ResUtil.getDrawableId(SetUsernameActivity.this,
							"qg_eye_open"));
					confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					confirmVisible  = false;
					confirmToggle.setImageResource(ResUtil.getDrawableId(SetUsernameActivity.this,
							"qg_eye_close"));
					confirmEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});

	}

	@Override
	protected void initView() {
		accountEdit=(EditText)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_account_edit"));
		passwordEdit=(EditText)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_pwd_edit"));
		confirmEdit=(EditText)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_pwd_edit_sure"));
		accountClear=(ImageView)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_account_delete"));
		passwordToggle=(ImageView)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_pwd_see"));
		confirmToggle=(ImageView)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_see_sure"));
		commitButton=(Button)findViewById(ResUtil.getId(SetUsernameActivity.this,"set_commit"));
	}

	@Override
	protected void initData() {
		userId = UserParam.getId();
	}

	/**
	 * Checks run in this order: empty user name, empty password, empty confirmation, mismatch,
	 * then name format and password format. The first failure shows its toast and stops, so
	 * mismatched passwords are reported before a bad format.
	 */
	private void submit() {
		account      = accountEdit.getText().toString();
		password     = passwordEdit.getText().toString();
		confirmPassword = confirmEdit.getText().toString();
		if (account == null || account.equals("")) {
			ToastUtil.showToast(SetUsernameActivity.this, "请输入用户名");
			return;
		}
		if (password == null || password.equals("")) {
			ToastUtil.showToast(SetUsernameActivity.this, "请输入密码");
			return;
		}
		if (confirmPassword == null || confirmPassword.equals("")) {
			ToastUtil.showToast(SetUsernameActivity.this, "请再次输入密码");
			return;
		}
		if (!confirmPassword.equals(password)) {
			ToastUtil.showToast(SetUsernameActivity.this, "两次输入密码不一致");
			return;
		}
		if (!WhaleUtil.isUserNameCorrect(account)) {
			ToastUtil.showToast(SetUsernameActivity.this, "账号格式不对");
			return;
		}
		if(!WhaleUtil.isPwdCorrect(password)){
			ToastUtil.showToast(SetUsernameActivity.this, "密码格式不对");
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		String productCode = UserParam.getProductCode();
		// The device model and system version are Base64-encoded before they are sent.
		String equipmentname = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
		String equipmentos = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
		data.put("product_code", productCode);
		data.put("time", System.currentTimeMillis());
		data.put("uniqueid", WhaleUtil.getImei(this));
		data.put("mac", WhaleUtil.getMac());
		// idfa is always sent empty from this screen.
		data.put("idfa", "");
		data.put("open_id", account);
		data.put("password", WhaleUtil.getMD5(password));
		data.put("re_password", WhaleUtil.getMD5(confirmPassword));
		data.put("source", "DEFAULT");
		data.put("token", UserParam.getToken());
		data.put("os", "android");
		data.put("equipmentname", equipmentname);
		data.put("equipmentos", equipmentos);
		data.put("version", "1.2.4");
		data.put("package_code", WhaleUtil.getChannel(this));
		data.put("uuid", WhaleUtil.getUuid(this));
		data.put("imei", WhaleUtil.getImei(this));
		data.put("androidid",WhaleUtil.getAndroidid(this));
		// The sign is computed from the map as it stands at this point, so every other field must
		// be put before this line to be covered by it.
		data.put("sign",WhaleUtil.getSign(data));
		HttpUtil.sendGetRequest("https://sdk-server.example/rename.php", data, new BaseRequest(this) {
			@Override
			public void callbackError(String error) {
			}

			@Override
			public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess");
				try {
					int code = result.getInt("code");
					String msg = result.getString("msg");
					// Only code 0 counts as success; any other code shows the server's msg as a
					// toast.
					if (code == 0) {
						// This data is the response object, and it hides the request map of the
						// same name inside this callback.
						JSONObject data = result.getJSONObject("data");
						String uid = data.getString("uid");
						String token = data.getString("token");
						String nickname = data.getString("nickname");
						String openid = data.getString("open_id");
						String source = data.getString("source");
						// The local id joins open_id and source. For example, open_id abc with
						// source DEFAULT gives abcDEFAULT.
						String id = openid + source;
						int isguest = data.getInt("is_guest");
						// Guests, marked by is_guest equal to 1, are shown by nickname; all other
						// users are shown by open_id.
						String username = (isguest==1)?nickname:openid;
						String time = System.currentTimeMillis() + "";
						UserParam.setIsGuest(isguest);
						UserParam.setOpenid(openid);
						UserParam.setUserName(username);
						UserParam.setToken(token);
						UserParam.setId(id);

						// The new row is saved before the old one is deleted. The delete uses
						// userId, captured when the screen opened, not the id just set in
						// UserParam.
						saveAccount(id,uid,username,token,nickname,openid,isguest+"",time);
						deleteAccountRow();
						ToastUtil.showToast(SetUsernameActivity.this, "绑定成功");
						finish();
					} else {
						ToastUtil.showToast(SetUsernameActivity.this, msg);
					}
				} catch (JSONException e) {
					// Every field is parsed before any setter runs, so a missing or wrongly typed
					// field leaves UserParam and the table unchanged, shows no toast and keeps the
					// screen open.
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Removes the account row keyed by the id that was held when the screen opened.
	 */
	private void deleteAccountRow() {
		AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The id is bound as a parameter rather than joined into the SQL text.
		db.execSQL("delete from account_table where id=?", new Object[]{userId});
		db.close();
	}

	/**
	 * Tries a fresh insert first. If the insert throws, the existing row with the same id gets its
	 * time, token and password updated instead, and its other columns keep their old values.
	 */
	private void saveAccount(String id,String uid, String username,String token, String nickname, String openid,
							 String isguest, String time) {
		AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid)" +
				" values(?,?,?,?,?,?,?,?,?)";
		Log.e("Login","excuteSql:"+sql);
		try {
			db.execSQL(sql, new Object[]{id, uid, username, token, nickname, isguest, time, password, openid});
			Log.e("Login","excuteSql:success");
		} catch (Exception e) {
			Log.e("Login","excuteSql:fail");
			db.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
					new Object[]{time, token, password, id});
		}
		db.close();
	}
}
