/*
 * Parses one payment answer into three values taken straight from the map and two fields pulled
 * from the result text. Every field stays null when the map is null, and the two codes stay null
 * when the result text is empty.
 */
package com.pridanix.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map that PayTask.payV2 answers: resultStatus, result and memo. The result text is
 * "k=v&k=v", from which result_code and auth_code are read.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AlipayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // The first '=' splits key from value, so a value may itself hold '='. A pair without
            // any '=' is skipped, and a repeated key keeps its last value.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // With removeBrackets, only a value wrapped in double quotes on both ends loses them:
            // "A" becomes A, while a lone quote or "A stays as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, eq);
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

}
