package com.pridanix.bean;

public class UserInfo2 {

    public String id;
    public String token;
    public String accessToken;
    public String userName;
    public String authCode;
    public String uid;
}
