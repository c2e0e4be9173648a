/*
 * Gives each of the four application states a string code from "1" to "4", which getValue returns.
 */
package com.talviren.httplib.own.type;

public enum RadioStatus {
    NOT_APPLY("1"),//未申请
    APPLYING("2"),//申请中
    APPLY_SUCCESS("3"),//申请成功
    FREEZE("4");//冻结
    private String value;

    RadioStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
