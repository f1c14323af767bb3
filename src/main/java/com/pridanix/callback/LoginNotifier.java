/*
 * Four possible ends of a login: a UserInfo, H5 text, a failure with message and trace, or a
 * cancel.
 */
package com.pridanix.callback;

import com.pridanix.bean.UserInfo;

/**
 * Login outcome, implemented by the game. H5 games get the server's data as text instead.
 */
public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onH5Success(String data);

    void onFailed(String msg, String trace);

    void onCancel();
}
