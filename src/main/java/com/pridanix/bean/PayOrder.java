/*
 * Holds an SDK-side order number, the caller's order number, an amount and a free-form parameter
 * map. All of them are set once through the constructor and only read afterward.
 */
package com.pridanix.bean;

import java.util.Map;

public class PayOrder {


    private String sdkOrderNo;
    private String cpOrderNo;
    private double amount;
    private Map<String,Object> paramsMap;


    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getParamsMap.
     */
    public PayOrder(String sdkOrderNo, String cpOrderNo, double amount, Map<String, Object> paramsMap) {
        this.sdkOrderNo = sdkOrderNo;
        this.cpOrderNo = cpOrderNo;
        this.paramsMap = paramsMap;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public String getSdkOrderNo() {
        return sdkOrderNo;
    }


}
