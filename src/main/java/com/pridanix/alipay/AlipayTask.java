/*
 * Keeps the answer map in a final field that only the constructor sets.
 */
package com.pridanix.alipay;

import java.util.Map;

/**
 * Holds one answer of PayTask.payV2 as AliPayRecharge receives it.
 */
public class AlipayTask {
    private final Map<String, String> result;

    public AlipayTask(Map<String, String> result) {
        this.result = result;
    }
}
