/*
 * Wraps the user-account endpoints: login, registration and third-party accounts, verification
 * codes, profile and password changes, phone binding, push client ids, wallet, recharge,
 * withdrawal, single purchases, favourites and paged history lists. Each method builds
 * RequestParams from an endpoint path with createParams and adds its arguments as body fields
 * under the server's key names. It then hands the parameters with a typed ResultCallback to
 * execute and returns the Cancelable used to abort the call. Login, registration and the
 * password-change calls send a hash of the password instead of its text. The class holds no state.
 */
package com.talviren.httplib.own.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.response.CollectListResponse;
import com.talviren.httplib.own.response.FinanceResponse;
import com.talviren.httplib.own.response.MusicListResponse;
import com.talviren.httplib.own.response.PaymentListResponse;
import com.talviren.httplib.own.response.RadioListResponse;
import com.talviren.httplib.own.response.RechargeResponse;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.response.UserThirdListResponse;
import com.talviren.httplib.own.response.WalletInfoResponse;
import com.talviren.httplib.own.type.CodeType;
import com.talviren.httplib.own.type.GenderType;
import com.talviren.httplib.own.type.ThirdType;
import com.talviren.httplib.own.utils.Md5Utils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class UserRequest extends BaseRequest {

    public Callback.Cancelable recharge(String token, double amount, String payType, ResultCallback<RechargeResponse> callback) {
        RequestParams params = createParams("/app/user/recharge");
        params.addBodyParameter("token", token);
        // amount becomes text through double concatenation. 10.5 gives "10.5" and 10 gives "10.0",
        // while values of 10^7 or more come out in exponent form such as "1.0E7".
        params.addBodyParameter("amount", amount + "");
        params.addBodyParameter("payType", payType);
        return execute(params, callback);
    }

    public Callback.Cancelable applyWithdraw(String token, double withdrawPrice, String type, String alipayAccount, String realName, String withdrawpwd, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/withdraw/apply");
        params.addBodyParameter("token", token);
        // withdrawPrice is formatted the same way as a double, so 50 goes out as "50.0".
        params.addBodyParameter("withdrawPrice", withdrawPrice + "");
        params.addBodyParameter("type", type);
        params.addBodyParameter("alipayAccount", alipayAccount);
        params.addBodyParameter("realName", realName);
        // The withdrawpwd argument is sent as given under the key code.
        params.addBodyParameter("code", withdrawpwd);
        return execute(params, callback);
    }

    public Callback.Cancelable getSubscribedRadios(String token, int pageNum, int pageSize, ResultCallback<RadioListResponse> callback) {
        RequestParams params = createParams("/app/user/subscribe");
        params.addBodyParameter("token", token);
        // String.valueOf gives the same decimal text as the + "" form used elsewhere, so page 2
        // becomes "2".
        params.addBodyParameter("start", String.valueOf(pageNum));
        params.addBodyParameter("limit", String.valueOf(pageSize));
        return execute(params, callback);
    }

    public Callback.Cancelable buyOnce(String token, int id, String source, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/once/buy");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", id + "");
        // The source argument is sent under the key type.
        params.addBodyParameter("type", source);
        return execute(params, callback);
    }

    public Callback.Cancelable collect(String token, int id, String type, String action, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/collect");
        params.addBodyParameter("token", token);
        // An id of 42 is sent as "42"; type and action are free strings passed through as given.
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("type", type);
        params.addBodyParameter("action", action);
        return execute(params, callback);
    }

    public Callback.Cancelable getUserInfo(String token, ResultCallback<UserResponse> callback) {
        RequestParams params = createParams("/app/user/info");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }

    public Callback.Cancelable sendCode(@NonNull String phone, @NonNull CodeType codeType, String thirdId, String thirdType, @NonNull ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/code");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", codeType.getValue());
        params.addBodyParameter("thirdId", thirdId);
        params.addBodyParameter("thirdType", thirdType);
        return execute(params, callback);
    }

    public Callback.Cancelable registerThird(String thirdId, @NonNull ThirdType thirdType, String unionId, String nickName, String photoUrl, String sex, ResultCallback<UserResponse> callback) {
        RequestParams params = createParams("/app/user/third/register");
        params.addBodyParameter("thirdId", thirdId);
        params.addBodyParameter("thirdType", thirdType.getValue());
        // unionId is left out only when it is null, so an empty string is still sent; bindThird,
        // by contrast, always adds unionId.
        if (unionId != null) {
            params.addBodyParameter("unionId", unionId);
        }
        params.addBodyParameter("nickName", nickName);
        params.addBodyParameter("headImg", photoUrl);
        params.addBodyParameter("gender", sex);

        return execute(params, callback);
    }

    /**
     * Sends the registerThird fields plus token, always includes unionId, and reports back through
     * a plain BaseResponse instead of a UserResponse.
     */
    public Callback.Cancelable bindThird(String thirdId, @NonNull ThirdType thirdType, String unionId, String nickName, String photoUrl, String sex, String token, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/third/bind");
        params.addBodyParameter("thirdId", thirdId);
        params.addBodyParameter("thirdType", thirdType.getValue());
        params.addBodyParameter("unionId", unionId);
        params.addBodyParameter("nickName", nickName);
        params.addBodyParameter("headImg", photoUrl);
        params.addBodyParameter("gender", sex);
        params.addBodyParameter("token", token);

        return execute(params, callback);
    }

    public Callback.Cancelable getFinance(String token, String type, int pageNo, int pageSize, ResultCallback<FinanceResponse> callback) {
        RequestParams params = createParams("/app/user/finance");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", type);
        // getFinance, getCollectList, getSubscribedRadios, getListenList and getPaymentList all
        // page with the start and limit keys. The first int goes as start and the second as limit,
        // without conversion.
        params.addBodyParameter("start", pageNo + "");
        params.addBodyParameter("limit", pageSize + "");
        return execute(params, callback);
    }

    public Callback.Cancelable login(@NonNull String phone, @NonNull String password, ResultCallback<UserResponse> callback) {
        RequestParams params = createParams("/app/user/login");
        params.addBodyParameter("phone", phone);
        // The password passes through Md5Utils.md5, so the request holds its digest and not the
        // typed text; register applies the same helper.
        params.addBodyParameter("loginPwd", Md5Utils.md5(password));
        return execute(params, callback);
    }

    public Callback.Cancelable modifyUser(String token, String nickName, GenderType sex, String imgUrl, String birthDay, ResultCallback<UserResponse> callback) {
        RequestParams params = createParams("/app/user/modify");
        params.addBodyParameter("token", token);
        // nickName is added unconditionally, while gender, headImg and birthday are added only
        // when supplied. A call with a null sex and empty strings sends just token and nickName.
        params.addBodyParameter("nickName", nickName);
        if (sex != null) {
            // The wire value of the gender comes from sex.getValue().
            params.addBodyParameter("gender", sex.getValue());
        }
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            params.addBodyParameter("headImg", imgUrl);
        }
        if (birthDay != null && !TextUtils.isEmpty(birthDay)) {
            params.addBodyParameter("birthday", birthDay);
        }
        return execute(params, callback);
    }

    public Callback.Cancelable resetPassword(@NonNull String phone, @NonNull String password, @NonNull String code, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/reset/pwd");
        params.addBodyParameter("phone", phone);
        // This call and modifyPassword hash with the xUtils MD5.md5 helper, which yields the MD5
        // digest as hex text.
        params.addBodyParameter("newPwd", MD5.md5(password));
        params.addBodyParameter("code", code);
        return execute(params, callback);
    }

    public Callback.Cancelable register(String phone, String pwd, String code, String thirdId, String thirdtype, ResultCallback<UserResponse> callback) {
        RequestParams params = createParams("/app/user/regist");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("loginPwd", Md5Utils.md5(pwd));
        params.addBodyParameter("code", code);
        // thirdId and thirdType are optional here and are added only when non-null, so a plain
        // phone registration sends neither key.
        if (thirdId != null) {
            params.addBodyParameter("thirdId", thirdId);
        }
        if (thirdtype != null) {
            params.addBodyParameter("thirdType", thirdtype);
        }
        return execute(params, callback);
    }

    public Callback.Cancelable getListenList(String token, int pageNum, int pageSize, ResultCallback<MusicListResponse> callback) {
        RequestParams params = createParams("/app/user/listen/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(pageNum));
        params.addBodyParameter("limit", String.valueOf(pageSize));
        return execute(params, callback);
    }

    public Callback.Cancelable getThirdList(String token, ResultCallback<UserThirdListResponse> callback) {
        RequestParams params = createParams("/app/user/third/list");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }

    public Callback.Cancelable getCollectList(String token, String type, int pageNo, int pageSize, ResultCallback<CollectListResponse> callback) {
        RequestParams params = createParams("/app/user/collect/list");
        params.addBodyParameter("token", token);
        // type is passed through as given, with no check before sending.
        params.addBodyParameter("type", type);
        params.addBodyParameter("start", pageNo + "");
        params.addBodyParameter("limit", pageSize + "");
        return execute(params, callback);
    }

    public Callback.Cancelable addClientId(String token, String clientId, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/clientId/add");
        params.addBodyParameter("token", token);
        params.addBodyParameter("clientId", clientId);
        return execute(params, callback);
    }

    public Callback.Cancelable modifyPassword(String token, String oldPassword, String newPassword, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/modify/pwd");
        params.addBodyParameter("token", token);
        // The current and the new password are hashed the same way and sent under loginPwd and
        // newPwd.
        params.addBodyParameter("loginPwd", MD5.md5(oldPassword));
        params.addBodyParameter("newPwd", MD5.md5(newPassword));
        return execute(params, callback);
    }

    public Callback.Cancelable getPaymentList(String token, int pageNum, int pageSize, ResultCallback<PaymentListResponse> callback) {
        RequestParams params = createParams("/app/user/content/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(pageNum));
        params.addBodyParameter("limit", String.valueOf(pageSize));
        return execute(params, callback);
    }

    public Callback.Cancelable getWallet(String token, ResultCallback<WalletInfoResponse> callback) {
        RequestParams params = createParams("/app/user/wallet/query");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }

    public Callback.Cancelable changeOldPhone(String token, String newphone, String code, ResultCallback<BaseResponse> callback) {
        RequestParams params = createParams("/app/user/phone/old");
        params.addBodyParameter("token", token);
        // newphone goes out under the key phone together with the verification code.
        params.addBodyParameter("phone", newphone);
        params.addBodyParameter("code", code);
        return execute(params, callback);
    }

    public Callback.Cancelable removeClientId(String token, ResultCallback<BaseResponse> callback) {
        // Only the token is sent; addClientId is the call that supplies a clientId.
        RequestParams params = createParams("/app/user/clientId/remove");
        params.addBodyParameter("token", token);
        return execute(params, callback);
    }

    public Callback.Cancelable bindPhone(String token, String newphone, String code, ResultCallback<BaseResponse> callback) {
        // Same three body fields as changeOldPhone; only the endpoint path differs.
        RequestParams params = createParams("/app/user/phone/bind");
        params.addBodyParameter("token", token);
        params.addBodyParameter("phone", newphone);
        params.addBodyParameter("code", code);
        return execute(params, callback);
    }
}
