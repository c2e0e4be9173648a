/*
 * Copies two entries out of the map it is given; a null map leaves both fields null.
 */
package com.talviren.httplib.own.dto;

import java.util.Map;

/**
 * What Alipay's payV2 returns: resultStatus ("9000" paid, "8000" waiting) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A key that is absent gives null from get, as with any standard Map.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
