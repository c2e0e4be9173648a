/*
 * Adds an email string and a phone string to BaseResponse's code and message, exposed through
 * getters only.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;

/**
 * The company's contact details.
 */
public class AboutResponse extends BaseResponse {
    private String email;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
