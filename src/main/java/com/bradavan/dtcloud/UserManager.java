/*
 * Keeps the signed-in user's uid and token in static fields and sends account requests to the
 * cloud service. init restores the session from PackageValidator storage once, the login and
 * register listeners fill it in, and logoutUser clears it. Each request method runs the
 * DtCloudManager checks, plus checkLogin where uid and token are sent. It then builds the request,
 * attaches an error listener and a success listener that both hold the caller's callback, and
 * executes it. Replies come back through handleErrorBase, handleResultBase or listener-specific
 * code.
 */
package com.bradavan.dtcloud;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.net.request.ChangeAvatarRequest;
import com.bradavan.dtcloud.net.request.ChangePasswordRequest;
import com.bradavan.dtcloud.net.request.FeedbackRequest;
import com.bradavan.dtcloud.net.request.GetUserInfoRequest;
import com.bradavan.dtcloud.net.request.LoginRequest;
import com.bradavan.dtcloud.net.request.RegisterRequest;
import com.bradavan.dtcloud.net.request.ResetPasswordRequest;
import com.bradavan.dtcloud.net.request.SendVcodeRequest;
import com.bradavan.dtcloud.net.request.SetUserInfoRequest;
import com.bradavan.dtcloud.net.request.ThirdLoginRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.PackageValidator;
import com.bradavan.dtcloud.util.StringUtils;

import org.json.JSONObject;

public class UserManager {

    /**
     * Set by init, by the login and register listeners and by logoutUser. checkLogin throws while
     * it is false.
     */
    static boolean isLogin = false;
    /**
     * Guarded by the synchronized init, so repeated init calls do nothing.
     */
    private static boolean isInit = false;
    /**
     * Application context used for PackageValidator storage, both here and by the login and
     * register listeners.
     */
    static Context mContext = null;
    static String mToken = null;
    static String mUid = null;

    /**
     * Throws synchronously, so when no user is logged in the callback is never invoked and no
     * request is sent.
     */
    protected static void checkLogin() {
        if (!isLogin) {
            throw new RuntimeException("Not have been login!");
        }
    }

    public static void changePassword(String oldPassword, String newPassword, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        // checkLogin runs last, after the DtCloudManager checks, because the request below needs
        // the current mUid and mToken.
        checkLogin();
        ChangePasswordRequest request = new ChangePasswordRequest(mUid, mToken, oldPassword, newPassword);
        request.setErrorListener(new ChangePasswordErrorListener(callback));
        request.setSuccessListener(new ChangePasswordResultListener(callback));
        request.execute();
    }

    public static void changeUserAvatar(String avatar, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();
        ChangeAvatarRequest request = new ChangeAvatarRequest(mUid, mToken, avatar);
        request.setErrorListener(new ChangeAvatarErrorListener(callback));
        request.setSuccessListener(new ChangeAvatarResultListener(callback));
        request.execute();
    }

    public static void getRegisterVcode(String email, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        // Sends verification code type 1 here, while getResetPasswordVcode sends type 2. No login
        // check is made.
        SendVcodeRequest request = new SendVcodeRequest(email, 1);
        request.setErrorListener(new VcodeErrorListener(callback));
        request.setSuccessListener(new VcodeResultListener(callback));
        request.execute();
    }

    public static void getResetPasswordVcode(String email, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        SendVcodeRequest request = new SendVcodeRequest(email, 2);
        request.setErrorListener(new ResetVcodeErrorListener(callback));
        request.setSuccessListener(new ResetVcodeResultListener(callback));
        request.execute();
    }

    /**
     * Null before init has run and after logoutUser.
     */
    public static String getToken() {
        return mToken;
    }

    public static String getUid() {
        return mUid;
    }

    public static void getUserInfo(DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();
        GetUserInfoRequest request = new GetUserInfoRequest(mUid, mToken);
        request.setErrorListener(new UserInfoErrorListener(callback));
        request.setSuccessListener(new UserInfoResultListener(callback));
        request.execute();
    }

    /**
     * Every transport failure is reported with code 404 and error.toString() as the detail. Only
     * the message differs: a NoConnectionError gives a connection-error text, a TimeoutError gives
     * a timeout text, and anything else gives a generic network-error text.
     */
    static void handleErrorBase(DTIOperateCallback callback, VolleyError error) {
        String msg;
        if (error instanceof NoConnectionError) {
            msg = "网络连接错误";
        } else if (error instanceof TimeoutError) {
            msg = "网络超时";
        } else {
            msg = "网络错误";
        }
        callback.onFail(msg, 404, error.toString());
    }

    /**
     * For example, {"errcode":0} calls onSuccess with the whole body as a string and code 0.
     * {"errcode":1002} calls onFail("Submit failed", 1002, body). A reply with no errcode throws
     * and is reported as 404 with the body and the exception text.
     */
    static void handleResultBase(DTIOperateCallback callback, JSONObject response) {
        try {
            int code = response.getInt("errcode");
            if (code == 0) {
                callback.onSuccess(response.toString(), 0);
            } else {
                callback.onFail("Submit failed", code, response.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFail("Submit failed", 404, response.toString() + ",  Throwable : " + e.toString());
        }
    }


    /**
     * Runs once per process, and later calls return at once even with a different context. The
     * session counts as logged in only when both the stored uid and the stored token are
     * non-empty. For example, uid "42" with an empty token leaves isLogin false.
     */
    protected static synchronized void init(Context context) {
        if (!isInit) {
            isInit = true;
            mContext = context.getApplicationContext();
            String id = PackageValidator.getUid(mContext);
            mUid = id;
            mToken = PackageValidator.getToken(mContext);
            if ((StringUtils.isEmpty(id)) || (StringUtils.isEmpty(mToken))) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        }
    }

    /**
     * Sends only the udid and makes no login check. Handling of the reply is left to the
     * ThirdLogin listeners.
     */
    public static void loginOtherUser(String udid, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        ThirdLoginRequest request = new ThirdLoginRequest(udid);
        request.setErrorListener(new ThirdLoginErrorListener(callback));
        request.setSuccessListener(new ThirdLoginResultListener(callback));
        request.execute();
    }

    public static void loginUser(String username, String password, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        LoginRequest request = new LoginRequest(username, password);
        request.setErrorListener(new LoginErrorListener(callback));
        request.setSuccessListener(new LoginResultListener(callback));
        request.execute();
    }

    /**
     * Clears the fields and writes empty strings to storage, so the next init finds empty values
     * and starts logged out. It runs none of the init or callback checks and sends no request.
     */
    public static void logoutUser() {
        mUid = null;
        mToken = null;
        isLogin = false;
        PackageValidator.setUid(mContext, "");
        PackageValidator.setToken(mContext, "");
    }

    /**
     * RegisterResultListener stores the returned uid and token on success, so a successful
     * registration leaves the user logged in.
     */
    public static void registerUser(String username, String password, String vcode, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        RegisterRequest request = new RegisterRequest(username, password, vcode);
        request.setErrorListener(new UserRegisterErrorListener(callback));
        request.setSuccessListener(new RegisterResultListener(callback));
        request.execute();
    }

    /**
     * Makes no login check. The request carries the email, the new password and the verification
     * code.
     */
    public static void resetPassword(String email, String password, String vcode, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        ResetPasswordRequest request = new ResetPasswordRequest(email, password, vcode);
        request.setErrorListener(new ResetPasswordErrorListener(callback));
        request.setSuccessListener(new ResetPasswordResultListener(callback));
        request.execute();
    }

    public static void setUserInfo(String nickname, String sex, String birthday, String height, String weight, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();
        // All profile fields are sent as strings, together with the stored uid and token.
        SetUserInfoRequest request = new SetUserInfoRequest(mUid, mToken, nickname, sex, birthday, height, weight);
        request.setErrorListener(new SetUserInfoErrorListener(callback));
        request.setSuccessListener(new SetUserInfoResultListener(callback));
        request.execute();
    }

    public static void userFeedback(String content, String typeId, String contact, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();
        FeedbackRequest request = new FeedbackRequest(mUid, mToken, content, typeId, contact);
        request.setErrorListener(new FeedbackErrorListener(callback));
        request.setSuccessListener(new FeedbackResultListener(callback));
        request.execute();

    }
}
