/*
 * Three string fields with plain getters and setters and no checks; a new instance has all of them
 * null until they are set.
 */
package com.pridanix.bean;

/**
 * The logged-in account as handed to LoginNotifier.onSuccess.
 */
public class UserInfo {
    private String uid;
    private String token;
    private String userName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
