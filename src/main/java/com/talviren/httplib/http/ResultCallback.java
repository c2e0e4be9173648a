package com.talviren.httplib.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.http.util.LoadingManager;

import org.xutils.common.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives one request's reply, read with Gson into T (the type argument of the anonymous
 * subclass). The context may be null: then no loading dialog and no toast is shown.
 * <ul>
 * <li>onResultStart: return true to show the loading dialog while the request runs.</li>
 * <li>onResultSuccess: the reply carries the success code (with a cache key, the last good reply
 * is handed over first, fromCache true).</li>
 * <li>onResultFailure: the reply carries another code; its reMsg is toasted.</li>
 * <li>onResultError: no reply could be read (network or parse error).</li>
 * <li>onResultFinished: after every network result, true when it succeeded.</li>
 * </ul>
 * A reply with the token-expired code sends the local broadcast LOGIN_TIMEOUT.
 */
public abstract class ResultCallback<T extends BaseResponse> {
    private static final String CACHE_PREFS = "http_cache";

    private final Context context;
    private final String cacheKey;
    private CharSequence loadingMessage;
    private LoadingManager loadingManager;

    public ResultCallback(Context context) {
        this(context, null);
    }

    public ResultCallback(Context context, String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
    }

    public boolean onResultStart() {
        return false;
    }

    public void onResultSuccess(T result) {
    }

    public void onResultSuccess(T result, boolean fromCache) {
        onResultSuccess(result);
    }

    public void onResultFailure(T result) {
        if (context != null && !TextUtils.isEmpty(result.getReMsg())) {
            Toast.makeText(context, result.getReMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onResultError(Throwable ex, ErrorStatus status) {
        if (context != null) {
            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void onResultFinished(boolean success) {
    }

    /**
     * Shows the loading dialog with this message while the request runs.
     */
    public void loading(String message) {
        loadingMessage = message;
    }

    /**
     * Called by BaseRequest as the request starts: shows the loading dialog if asked, hands over
     * the cached reply, and returns the callback xUtils reports to.
     */
    public Callback.CommonCallback<String> begin() {
        if (context instanceof Activity && (loadingMessage != null || onResultStart())) {
            loadingManager = new LoadingManager(context);
            loadingManager.showLoading(loadingMessage != null ? loadingMessage : "加载中...");
        }
        if (cacheKey != null) {
            String cached = cache().getString(cacheKey, null);
            if (cached != null) {
                T result = parse(cached);
                if (result != null) {
                    onResultSuccess(result, true);
                }
            }
        }
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                handle(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) {
                    Log.e("ResultCallback", "the app's own callback failed", ex);
                    return;
                }
                onResultError(ex, ErrorStatus.NETWORK_ERROR);
                onResultFinished(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (loadingManager != null) {
                    loadingManager.dismiss();
                }
            }
        };
    }

    private void handle(String json) {
        T result = parse(json);
        if (result == null) {
            onResultError(new IllegalStateException("unreadable reply: " + json), ErrorStatus.PARSE_ERROR);
            onResultFinished(false);
            return;
        }
        boolean success = TextUtils.equals(HttpController.getSuccessCode(), result.getReCode());
        if (success) {
            if (cacheKey != null) {
                cache().edit().putString(cacheKey, json).apply();
            }
            onResultSuccess(result, false);
        } else {
            if (HttpController.TOKEN_EXPIRED_CODE.equals(result.getReCode())) {
                LocalBroadcastManager.getInstance(HttpController.getAppContext())
                        .sendBroadcast(new Intent(HttpController.ACTION_LOGIN_TIMEOUT));
            }
            onResultFailure(result);
        }
        onResultFinished(success);
    }

    @SuppressWarnings("unchecked")
    private T parse(String json) {
        try {
            return (T) new Gson().fromJson(json, resultType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The first response class named as a type argument on the way up from the subclass.
     */
    private Type resultType() {
        for (Class<?> type = getClass(); type != ResultCallback.class; type = type.getSuperclass()) {
            Type generic = type.getGenericSuperclass();
            if (generic instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) generic).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseResponse.class.isAssignableFrom((Class<?>) arg)) {
                        return arg;
                    }
                }
            }
        }
        return BaseResponse.class;
    }

    private SharedPreferences cache() {
        return HttpController.getAppContext().getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }
}
