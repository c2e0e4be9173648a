/*
 * Builds and sends requests to the app's system endpoints: version and about info, content lookup,
 * user messages, feedback and image upload. Every method follows one path. createParams turns an
 * endpoint path into RequestParams, the method adds its arguments as body parameters under the
 * server's key names, and execute sends them with the typed ResultCallback. The method returns the
 * xUtils Cancelable so the caller can abort the call. The class keeps no fields, so the calls do
 * not depend on one another and need no set order.
 */
package com.talviren.httplib.own.request;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.response.AboutResponse;
import com.talviren.httplib.own.response.ContentResponse;
import com.talviren.httplib.own.response.ImgUrlResponse;
import com.talviren.httplib.own.response.UserMessageListResponse;
import com.talviren.httplib.own.response.UserMessageResponse;
import com.talviren.httplib.own.response.VersionResponse;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class OtherRequest extends BaseRequest {
    public Callback.Cancelable getVersionInfo(ResultCallback<VersionResponse> callback) {
        RequestParams params = createParams("/app/version/info");
        return execute(params, callback);
    }

    public Callback.Cancelable uploadImage(File file, ResultCallback<ImgUrlResponse> callback) {
        RequestParams params = createParams("/app/sys/upload");
        // The File object goes in as the imgFile body part, so this request carries file content
        // and not only text fields.
        params.addBodyParameter("imgFile", file);
        return execute(params, callback);
    }

    public Callback.Cancelable getContent(String keyWord, ResultCallback<ContentResponse> callback) {
        RequestParams params = createParams("/app/sys/content");
        params.addBodyParameter("keyWord", keyWord);
        return execute(params, callback);
    }

    public Callback.Cancelable getMessageList(String token, String messageType, int start, int limit, ResultCallback<UserMessageListResponse> callback) {
        RequestParams params = createParams("/app/sys/message/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", messageType);
        // Paging values are sent as decimal text, so start 0 with limit 20 goes out as "0" and
        // "20".
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("limit", limit + "");
        return execute(params, callback);
    }

    public Callback.Cancelable submitFeedback(String token, String content, String phone, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/sys/feedback");
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        params.addBodyParameter("phone", phone);
        return execute(params, callback);
    }

    public Callback.Cancelable getAboutInfo(ResultCallback<AboutResponse> callback) {
        RequestParams params = createParams("/app/sys/about");
        return execute(params, callback);
    }

    public Callback.Cancelable getUserMessage(String token, ResultCallback<UserMessageResponse> callback) {
        RequestParams params = createParams("/app/sys/message");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }
}
