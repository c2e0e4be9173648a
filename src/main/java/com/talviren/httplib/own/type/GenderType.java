/*
 * Pairs each gender with a one-character string code, female "0" and male "1", which getValue
 * returns.
 */
package com.talviren.httplib.own.type;

public enum GenderType {
    FEMALE("0"),
    MALE("1");

    private String value;

    GenderType(String value)
    {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
