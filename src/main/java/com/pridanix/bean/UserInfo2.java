/*
 * Plain mutable record of one account's identifiers, credentials and names, with public fields and
 * no behavior.
 */
package com.pridanix.bean;

public class UserInfo2 {

    public String id;
    public String token;
    public String accountName;
    public String userName;
    public String password;
    public String uid;
}
