/*
 * Handles the result of a network call for an optional activity. Construction may show a
 * non-cancelable spinner, and response() dismisses it and passes on the outcome, on the UI thread
 * when an activity is attached. A 200 body that parses as JSON goes to callbackSuccess; negative
 * codes, other HTTP codes and unparsable bodies go to callbackError.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pridanix.widget.LoadingDialog;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseRequest {
	private Activity activity;
	protected LoadingDialog progressDialog;
	/**
	 * Gates both the spinner shown at construction and the network warning toast; the one-argument
	 * constructor sets it true.
	 */
	private boolean toastEnabled;

	public abstract void callbackError(String errormsg);

	public abstract void callbackSuccess(JSONObject retjsonObject);

	public BaseRequest(Activity activity) {
		attach(activity, true);
	}

	public BaseRequest(Activity activity, boolean toastEnabled) {
		attach(activity, toastEnabled);
	}

	/**
	 * May be called from a background thread. The spinner is dismissed first, then the callbacks
	 * run through runOnUiThread, or inline on the caller's thread when no activity is attached.
	 */
	public void response(final String data, final int code, final String errmsg) {
		dismissProgress();
		if (activity == null) {
			handleResponse(data, code, errmsg);
			return;
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleResponse(data, code, errmsg);
				}
			});
		}

	}

	private void handleResponse(String data, int code, String errmsg) {
		// A negative code carries its own message, passed through unchanged. Only 200 returns
		// early, so a bad JSON body gets no toast, while every other code falls through to it.
		if (code < 0) {
			callbackError(errmsg);
		} else {
			switch (code) {
			case HttpStatus.SC_OK:
				parseSuccess(data);
				return;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				callbackError("client timeout "+code);
				break;
			case HttpStatus.SC_BAD_GATEWAY:
				callbackError("bad gateway "+code);
				break;
			case HttpStatus.SC_GATEWAY_TIMEOUT:
				callbackError("gateway timeout "+code);
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				callbackError("server error "+code);
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				callbackError("unavailable "+code);
				break;
			default:
				callbackError(" **unknown response code**.");
				break;
			}
		}

		if (activity != null && toastEnabled) {
			Toast.makeText(activity, "网络状态不佳，请检查网络！", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void parseSuccess(String data) {
		try {
			JSONObject json = new JSONObject(data);
			callbackSuccess(json);
		} catch (JSONException e) {
			callbackError("JSONException");
			e.printStackTrace();
		}
	}

	protected void showProgress() {
		showProgressDialog(true, null);
	}

	protected void dismissProgress() {
		// A finishing activity's dialog is only forgotten, not dismissed, since its window is
		// being torn down.
		if (activity != null && activity.isFinishing()) {
			progressDialog = null;
		} else {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	protected void attach(Activity activity, boolean toastEnabled) {
		this.activity = activity;
		this.toastEnabled = toastEnabled;
		// The spinner is requested only with a non-null activity, which showProgressDialog needs
		// for its isFinishing check.
		if (this.activity != null && toastEnabled) {
			showProgress();
		}
	}

	protected void showProgressDialog(boolean isindeterminate, String msg) {
		// A finishing activity gets no spinner: its window is going away.
		if (activity.isFinishing())
			return;
		progressDialog = new LoadingDialog(activity, isindeterminate);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (msg != null && !isindeterminate)
			progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
