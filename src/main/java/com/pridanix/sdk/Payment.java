/*
 * Starts the recharge screen for a game order. pay wraps the order and the role each in its own
 * Bundle, attaches both to an Intent for RechargeActivity and launches it from the caller's
 * activity in a new task.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.activity.RechargeActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;

public class Payment {

    public static volatile Payment instance;
    private static byte[] lock = new byte[0];

    public static Payment getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Payment();
                }
            }
        }
        return instance;
    }

    public void pay(final Activity act, final OrderInfo order, final GameRoleInfo roleInfo) {

        Intent intent = new Intent(act, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bRole = new Bundle();
        bRole.putParcelable("roleInfo", roleInfo);

        Bundle bOrder = new Bundle();
        bOrder.putParcelable("orderInfo", order);

        // The outer keys bundle_order and bundle_role, and the inner keys orderInfo and roleInfo,
        // must match what the receiving activity reads, or it finds no order or role.
        intent.putExtra("bundle_order", bOrder);
        intent.putExtra("bundle_role", bRole);

        act.startActivity(intent);
    }
}
