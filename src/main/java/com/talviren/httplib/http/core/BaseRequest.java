package com.talviren.httplib.http.core;

import com.talviren.httplib.http.HttpController;
import com.talviren.httplib.http.ResultCallback;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Builds a request on the base URL and posts it as a form; a form that holds a file goes as
 * multipart.
 */
public abstract class BaseRequest {

    protected RequestParams createParams(String path) {
        return new RequestParams(HttpController.getBaseUrl() + path);
    }

    protected RequestParams buildParams(String path) {
        return createParams(path);
    }

    protected <T extends BaseResponse> Callback.Cancelable execute(RequestParams params, ResultCallback<T> callback) {
        for (KeyValue kv : params.getBodyParams()) {
            if (kv.value instanceof File) {
                params.setMultipart(true);
            }
        }
        return x.http().post(params, callback.begin());
    }

    protected <T extends BaseResponse> Callback.Cancelable send(RequestParams params, ResultCallback<T> callback) {
        return execute(params, callback);
    }
}
