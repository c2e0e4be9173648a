/*
 * Wraps the radio-station endpoints: a user's station and its programs, members, subscription, pay
 * setting and the application to open a station. Each method turns an endpoint path into
 * RequestParams through createParams and adds the token and its other arguments as body text, with
 * ints written as decimal strings. It then passes the parameters and its ResultCallback to execute
 * and returns the Cancelable used to abort the call. No state is kept between calls.
 */
package com.talviren.httplib.own.request;

import android.text.TextUtils;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.response.ProgramListResponse;
import com.talviren.httplib.own.response.RadioInfoResponse;
import com.talviren.httplib.own.response.VipListResponse;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RadioRequest extends BaseRequest {

    public Callback.Cancelable getProgramList(String token, int radioId, int start, int limit, ResultCallback<ProgramListResponse> callback) {
        RequestParams params = createParams("/app/user/radio/program");
        params.addBodyParameter("token", token);
        // radioId 12 becomes the string "12". The int is joined with an empty string because the
        // body parameters here are text.
        params.addBodyParameter("radioId", radioId + "");
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("limit", limit + "");
        return execute(params, callback);
    }

    public Callback.Cancelable getOpenMembers(String token, int radioId, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/radio/open/members");
        params.addBodyParameter("token", token);
        params.addBodyParameter("radioId", radioId + "");
        return execute(params, callback);
    }

    /**
     * The action string is sent unchanged, so the caller picks its value; nothing in this method
     * checks it.
     */
    public Callback.Cancelable subscribeRadio(String token, int radioId, String action, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/radio/subscribe");
        params.addBodyParameter("token", token);
        params.addBodyParameter("radioId", radioId + "");
        params.addBodyParameter("action", action);
        return execute(params, callback);
    }

    public Callback.Cancelable editProgram(String token, int programId, String name, String type, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/radio/program/edit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("programId", programId + "");
        params.addBodyParameter("name", name);
        params.addBodyParameter("type", type);
        return execute(params, callback);
    }

    public Callback.Cancelable getRadioInfo(String token, ResultCallback<RadioInfoResponse> callback) {
        RequestParams params = createParams("/app/user/radio");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }

    /**
     * Unlike the edit calls, this one attaches programFile as a file body part next to the text
     * fields name and type, and its callback expects a ProgramListResponse.
     */
    public Callback.Cancelable uploadProgram(String token, File programFile, String name, String type,
                                             ResultCallback<ProgramListResponse> callback) {
        RequestParams params = createParams("/app/user/radio/upload");
        params.addBodyParameter("token", token);
        params.addBodyParameter("programFile", programFile);
        params.addBodyParameter("name", name);
        params.addBodyParameter("type", type);
        return execute(params, callback);
    }

    /**
     * yearFee arrives already as a String and is sent as given, with no numeric conversion here.
     */
    public Callback.Cancelable editRadioPay(String token, String yearFee, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/radio/edit/pay");
        params.addBodyParameter("token", token);
        params.addBodyParameter("yearFee", yearFee);
        return execute(params, callback);
    }

    /**
     * Argument names differ from the wire keys: realName goes as name, mobile as phone and idCard
     * as idcard, so keep those keys when renaming the parameters.
     */
    public Callback.Cancelable applyRadio(String token, String realName, String mobile, String idCard, String occupation, String content,
                                          ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/radio/apply");
        params.addBodyParameter("token", token);
        params.addBodyParameter("name", realName);
        params.addBodyParameter("phone", mobile);
        params.addBodyParameter("idcard", idCard);
        params.addBodyParameter("occupation", occupation);
        params.addBodyParameter("content", content);
        return execute(params, callback);
    }

    /**
     * pageNum and pageSize are sent under the keys start and limit, the same keys getProgramList
     * uses for its paging.
     */
    public Callback.Cancelable getRadioMembers(String token, int radioId, int pageNum, int pageSize, ResultCallback<VipListResponse> callback) {
        RequestParams params = createParams("/app/user/radio/members");
        params.addBodyParameter("token", token);
        params.addBodyParameter("radioId", radioId + "");
        params.addBodyParameter("start", pageNum + "");
        params.addBodyParameter("limit", pageSize + "");
        return execute(params, callback);
    }

    public Callback.Cancelable removeProgram(String token, int programId, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/radio/program/remove");
        params.addBodyParameter("token", token);
        params.addBodyParameter("programId", programId + "");
        return execute(params, callback);
    }

    /**
     * Works as a partial update. The token is always sent, while each other field is added only
     * when it is non-null and non-empty. A call with only radioName set therefore sends just token
     * and name.
     */
    public Callback.Cancelable editRadio(String token, String url, String radioName, String radioIntroduction,
                                         String imgUrl, String updateTime, ResultCallback<RadioInfoResponse> callback) {
        RequestParams params = createParams("/app/user/radio/edit");
        params.addBodyParameter("token", token);
        // url fills the headImg key and imgUrl fills the coverImg key, so these two similar String
        // arguments must not be swapped.
        if (url != null && !TextUtils.isEmpty(url)) {
            params.addBodyParameter("headImg", url);
        }
        if (radioName != null && !TextUtils.isEmpty(radioName)) {
            params.addBodyParameter("name", radioName);
        }
        if (radioIntroduction != null && !TextUtils.isEmpty(radioIntroduction)) {
            // The introduction text travels under the key description.
            params.addBodyParameter("description", radioIntroduction);
        }
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            params.addBodyParameter("coverImg", imgUrl);
        }
        if (updateTime != null && !TextUtils.isEmpty(updateTime)) {
            params.addBodyParameter("updateTime", updateTime);
        }
        return execute(params, callback);
    }
}
