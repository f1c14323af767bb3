/*
 * Describes one payment option and picks an icon resource name from its type when it is
 * constructed.
 */
package com.pridanix.bean;

public class PayWay {
    private String payWay;
    private String name;
    private String type;
    private String icon;

    public PayWay(String payWay,String name,String type){
        super();
        this.payWay = payWay;
        this.name = name;
        this.type = type;
        // Only "weixin" and "alipay" get an icon, so any other type leaves icon null. A null type
        // throws NullPointerException here.
        if(type.equals("weixin")){
            this.icon = "qg_pay_way_wechat";
        }
        if(type.equals("alipay")){
            this.icon = "qg_pay_way_ali";
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getType() {
        return type;
    }
}
