/*
 * Exposes the DtCloud SDK to JavaScript as a Cordova plugin: execute looks up a public method
 * whose name equals the action and whose parameters are (JSONArray, CallbackContext), then invokes
 * it reflectively. Before every action, initIfNeed starts SDK initialization while isInit is
 * false. A successful init registers the DeviceInfoManager singleton for device events, and
 * dtLogout clears the flag so that the next action initializes again. Each action reads its
 * arguments by position and calls UserManager or DeviceManager. It answers through
 * BaseOperateCallback or an inline callback, sending results as strings or Gson JSON and failures
 * as an errcode/errmsg JSON object.
 */
package org.apache.cordova.dtcore.dtcloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtCloudPlugin extends CordovaPlugin {


    /**
     * Application context taken from the web view, used for SDK init, device matching and loading
     * config files; it outlives any single activity.
     */
    private Context context;
    /**
     * Set only inside the init success callback, so actions that arrive before that callback fires
     * each start another initialization.
     */
    private boolean isInit = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext().getApplicationContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This runs even when the action is dtInit itself, so calling dtInit while uninitialized
        // starts init twice: once here with null args and once with the caller's args.
        initIfNeed(callbackContext);

        boolean success = true;
        try {
            // getMethod finds only public methods, so any public method taking (JSONArray,
            // CallbackContext) can be called from JavaScript by its name; private helpers and
            // initIfNeed never match.
            Method method = DtCloudPlugin.class.getMethod(action, JSONArray.class, CallbackContext.class);
            method.invoke(this, args, callbackContext);
        } catch (Throwable e) {
            e.printStackTrace();
            success = false;
        }
        // The result is false when no such method exists or the invoked method throws (invoke
        // wraps the exception); Cordova then reports the action as invalid. Actions that catch
        // their own errors return true and answer through the callback.
        return success;
    }

    // 如果没有初始化，就执行初始化操作
    public void initIfNeed(CallbackContext callbackContext){

        // Passing null args marks this as an internal init, so dtInit's callbacks skip answering
        // and leave callbackContext to the action that triggered it.
        if (!isInit){
            dtInit(null ,callbackContext);
        }
    }

    // 初始化
    public void dtInit(JSONArray args, final CallbackContext callbackContext) {

        DtCloudManager.setDebug(true);
        // The server address and API URL come from Cordova preferences in config.xml, falling back
        // to the built-in defaults, and are set before init is called.
        DtCloudManager.setServiceIp(preferences.getString("DtCloudServiceIp", "203.0.113.10"));
        DtCloudManager.setUrlTest(preferences.getString("DtCloudApiUrl", "http://203.0.113.10:8083/index.php/"));

        DtCloudManager.init(context, new DTIOperateCallback<Object>() {
            @Override
            public void onSuccess(Object o, int codes) {
                System.out.println("初始化成功");

                DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
                // One DeviceInfoManager instance receives state, message and firmware-upgrade
                // events, and it is registered only after init succeeds.
                DeviceManager.registerDeviceStateCallback(deviceInfoManager);// 注册设备状态回调
                DeviceManager. registerDeviceMessageCallback(deviceInfoManager);// 注册设备消息回调
                DeviceManager.registerFirmwareUpgradeCallback(deviceInfoManager);// 注册固件升级回调
                isInit = true;
                // 作为 action 调用时才应答；initIfNeed 传入 null，回调留给它的 action
                if (args != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onFail(Object o, int codes, String message) {
                System.out.println("初始化错误：" + o + ",errcode=" + codes);
                if (args != null) {
                    // The error text is String.valueOf(o), so a null object is sent as "null"; the
                    // message parameter is not included.
                    callbackErrorInfo(callbackContext, codes, String.valueOf(o));
                }
            }
        });
    }

    /**
     * Sends a failure as a JSON string such as {"errcode":-1,"errmsg":"timeout"}; a null errmsg
     * leaves that key out, because org.json's put removes a key when given null.
     */
    private void callbackErrorInfo(CallbackContext callbackContext, int errcode, String errmsg){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errcode", errcode);
            jsonObject.put("errmsg", errmsg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // error() is reached even if a put failed, so the caller still gets an error answer,
        // possibly with fewer keys.
        callbackContext.error(jsonObject.toString());
    }

    // 用户登录
    public void dtLogin(JSONArray args, final CallbackContext callbackContext) {
        try {
            // Arguments are read by position, here and in the actions below; a missing or
            // wrong-type entry throws JSONException, which the catch turns into an error answer
            // carrying the exception text.
            String username = args.getString(0);
            String password = args.getString(1);

            UserManager.loginUser(username,  password, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 用户登出
    public void dtLogout(JSONArray args, final CallbackContext callbackContext) {
        try {

            // Only the state and message callbacks are removed here; the firmware-upgrade
            // registration from dtInit stays in place.
            DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();

            DeviceManager.unregisterDeviceStateCallback(deviceInfoManager);
            DeviceManager.unregisterDeviceMessageCallback(deviceInfoManager);
            // Clearing the flag makes the next action run dtInit again, which registers the device
            // callbacks anew.
            isInit = false;
            // 注销登出
            UserManager.logoutUser();
            // Success is sent as soon as logoutUser returns, without waiting for any SDK result.
            callbackContext.success();
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 用户注册
    public void dtRegister(JSONArray args, final CallbackContext callbackContext) {
        try {
            String username = args.getString(0);
            String password = args.getString(1);
            String vcode = args.getString(2);

            UserManager.registerUser(username, password, vcode, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 获取注册验证码
    public void dtGetRegisterVcode(JSONArray args, final CallbackContext callbackContext) {
        try {
            String username = args.getString(0);

            UserManager.getRegisterVcode(username,  new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 获取重置密码验证码
    public void dtGetResetPasswordVcode(JSONArray args, final CallbackContext callbackContext) {
        try {
            String username = args.getString(0);

            UserManager.getResetPasswordVcode(username, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 重置密码
    public void dtResetPassword(JSONArray args, final CallbackContext callbackContext) {
        try {
            String username = args.getString(0);
            String password = args.getString(1);
            String vcode = args.getString(2);

            UserManager.resetPassword(username, password, vcode, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 改变密码
    public void dtChangePassword(JSONArray args, final CallbackContext callbackContext) {
        try {
            String oldPassword = args.getString(0);
            String newPassword = args.getString(1);

            UserManager.changePassword(oldPassword, newPassword,  new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 设置用户信息
    public void dtSetUserInfo(JSONArray args, final CallbackContext callbackContext) {
        try {
            String nickName = args.getString(0);
            String sex = args.getString(1);
            String birthday =  args.getString(2);
            String height = args.getString(3);
            String weight = args.getString(4);

            // Each empty field is sent as null rather than "", so any of the five fields left
            // blank reaches the SDK as null.
            if(TextUtils.isEmpty(nickName)){
                nickName = null;
            }

            if(TextUtils.isEmpty(sex)){
                sex = null;
            }

            if(TextUtils.isEmpty(birthday)){
                birthday = null;
            }

            if(TextUtils.isEmpty(height)){
                height = null;
            }

            if(TextUtils.isEmpty(weight)){
                weight = null;
            }

            UserManager.setUserInfo( nickName, sex,  birthday,  height,  weight, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 获取用户信息
    public void dtGetUserInfo(JSONArray args, final CallbackContext callbackContext) {
        try {
            UserManager.getUserInfo(new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 改变头像
    public void dtChangeUserAvatar(JSONArray args, final CallbackContext callbackContext) {
        try {
            String avatarFile =  args.getString(0);
            if(avatarFile.startsWith("file:///")) {
                avatarFile = avatarFile.substring("file://".length());
            }

            UserManager.changeUserAvatar(avatarFile,new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 发送局域网配网
    public void dtStartDeviceMatchingLan(JSONArray args, final CallbackContext callbackContext) {
        try {
            // The argument order is moduleType, deviceType, deviceName, ssid, password; org.json's
            // getInt also accepts numeric strings such as "2".
            int moduleType =  args.getInt(0);
            int deviceType =  args.getInt(1);
            String deviceName = args.getString(2);
            String ssid =  args.getString(3);
            String password =  args.getString(4);

            // On success, the connected device is serialized with Gson and returned as the result
            // string; a failure arrives as the errcode/errmsg object.
            DeviceManager.startDeviceMatchingLan(context, moduleType, deviceType,
                    deviceName, ssid, password,new DTIDeviceConnectCallback() {

                        @Override
                        public void onSuccess(DTConnectedDevice device) {
                            Gson gson = new Gson();
                            callbackContext.success(gson.toJson(device));
                        }

                        @Override
                        public void onFail(int errcode, String errmsg) {
                            callbackErrorInfo(callbackContext, errcode, errmsg);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 发送广域网配网
    public void dtStartDeviceMatchingNetwork(JSONArray args, final CallbackContext callbackContext) {
        try {
            int moduleType =  args.getInt(0);
            int deviceType =  args.getInt(1);
            String deviceName = args.getString(2);
            String ssid =  args.getString(3);
            String password =  args.getString(4);


            // Same arguments and answers as the LAN variant; only the SDK matching call differs.
            DeviceManager.startDeviceMatchingNetwork(context, moduleType, deviceType,
                    deviceName, ssid, password,new DTIDeviceConnectCallback() {
                        @Override
                        public void onSuccess(DTConnectedDevice device) {
                            Gson gson = new Gson();
                            callbackContext.success(gson.toJson(device));
                        }

                        @Override
                        public void onFail(int errcode, String errmsg) {
                            callbackErrorInfo(callbackContext, errcode, errmsg);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 取消配网
    public void dtStopDeviceMatching(JSONArray args, final CallbackContext callbackContext) {

        // Answers success at once, without waiting for the SDK to confirm that matching stopped.
        DeviceManager.stopDeviceMatchingNetwork();
        callbackContext.success();
    }

    // 获取绑定的设备
    public void dtGetUserDevices(JSONArray args, final CallbackContext callbackContext) {

        // There is no try block here, so an exception thrown synchronously reaches execute's
        // catch, and the action returns false instead of answering through the callback.
        DeviceManager.getBindDevices(new BaseOperateCallback(callbackContext));
    }

    // 删除设备
    public void dtDeleteUserDevices(JSONArray args, final CallbackContext callbackContext) {
        try {
            String mac =  args.getString(0);
            String dataId =  args.getString(1);

            DeviceManager.unbindDevice(mac, dataId, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 获取设备在线状态
    public void dtGetDeviceOnlineState(JSONArray args, final CallbackContext callbackContext) {
        try {
            String mac =  args.getString(0);
            DTDeviceState state = DeviceManager.getDevicesState(mac);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", mac);
            // A missing state object reports 0 for both flags; otherwise each boolean maps to 1 or
            // 0, giving for example {"mac":m,"nearOnline":1,"remoteOnline":0}.
            if(state == null){
                jsonObject.put("nearOnline", 0);
                jsonObject.put("remoteOnline", 0);
            } else {
                jsonObject.put("nearOnline", state.isNearOnline() ? 1 : 0);
                jsonObject.put("remoteOnline", state.isRemoteOnline() ? 1 : 0);
            }

            callbackContext.success(jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 发送命令
    public void dtSendCommand(JSONArray args, final CallbackContext callbackContext) {
        try {
            String mac =  args.getString(0);
            String type =  args.getString(1);
            String configPath =  args.getString(2);
            int  assetPathType =  args.getInt(3);

            if(assetPathType == 1){
                configPath = "file:///android_asset/" + configPath;
            }

            ArrayList<String> userValues = new ArrayList<>();
            // Entries from index 4 on are user values, each turned to text with toString: args
            // [mac, type, path, 0, 1, "30"] give ["1", "30"]. With four or fewer entries the list
            // stays empty.
            int paramCount = args.length();
            if(paramCount > 4) {
                for (int i = 4; i < paramCount; i++) {
                    userValues.add(args.get(i).toString());
                }
            }

            // The command frame is built from the config file, the type and the user values, then
            // sent as the bytes of the returned string in the platform default charset.
            String uartData = DeviceJsonHelper.getCmdDataForGeneralDevice(context, configPath, type, userValues);

            DeviceManager.sendMessage(mac, uartData.getBytes(), new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 解析数据
    public void dtParseDeviceData(JSONArray args, final CallbackContext callbackContext) {
        try {

            String type =  args.getString(0);
            String data =  args.getString(1);
            String configPath =  args.getString(2);
            int  assetPathType =  args.getInt(3);

            if(assetPathType == 1){
                configPath = "file:///android_asset/" + configPath;
            }

            HashMap<String,JSONObject> dataJsonMap = DeviceJsonHelper.getResultDataForGeneralDevice(context, configPath, type, data);

            JSONObject resultJson = new JSONObject();
            resultJson.put("type", type);

            // Only the first map value is returned. HashMap order is not defined, so with several
            // entries the one picked is not fixed. An empty map throws
            // ArrayIndexOutOfBoundsException, which the catch sends back as an error.
            JSONObject valueJsonObject= (JSONObject) dataJsonMap.values().toArray()[0];
            resultJson.put("values", valueJsonObject);

            // The answer has the shape {"type":type,"values":{...}}.
            callbackContext.success(resultJson.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 获取定时器
    public void dtGetDeviceTimers(JSONArray args, final CallbackContext callbackContext) {
        try {

            String deviceMac = args.getString(0);
            DeviceManager.getDeviceTimers(deviceMac, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 保存定时器
    public void dtSaveDeviceTimer(JSONArray args, final CallbackContext callbackContext) {
        try {

            // Takes eight positional strings in this order: dataId, deviceType, deviceMac,
            // openTime, openSwitch, closeTime, closeSwitch, days. All of them are passed on
            // unchecked.
            String dataId = args.getString(0);
            String deviceType = args.getString(1);
            String deviceMac = args.getString(2);
            String openTime = args.getString(3);
            String openSwitch = args.getString(4);
            String closeTime = args.getString(5);
            String closeSwitch = args.getString(6);
            String days = args.getString(7);

            DeviceManager.saveTimer(dataId, deviceType, deviceMac, openTime, openSwitch, closeTime, closeSwitch, days, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 删除定时器
    public void dtDeleteDeviceTimer(JSONArray args, final CallbackContext callbackContext) {
        try {
            String dataId =  args.getString(0);
            DeviceManager.deleteTimer(dataId, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 设置定时器的开关
    public void dtSetDeviceTimerSwitch(JSONArray args, final CallbackContext callbackContext) {
        try {
            String dataId =  args.getString(0);
            String switchState =  args.getString(1);

            DeviceManager.setTimerSwitch(dataId, switchState, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 用户反馈
    public void dtUserFeedback(JSONArray args, final CallbackContext callbackContext) {
        try {

            String content = args.getString(0);
            String deviceTypeId = args.getString(1);
            String contact = args.getString(2);

            // Only the contact is optional: an empty contact becomes null, while an empty content
            // or device type id is passed as given.
            if(TextUtils.isEmpty(contact)){
                contact = null;
            }

            UserManager.userFeedback(content, deviceTypeId, contact, new BaseOperateCallback(callbackContext));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 启动AP搜索
    public void dtStartApSearch(JSONArray args, final CallbackContext callbackContext) {
        try {

            // Each device reported to onSuccess is returned as Gson JSON; failures come back as
            // the errcode/errmsg object.
            DeviceManager.startApSearch(new DTIDeviceConnectCallback() {
                @Override
                public void onSuccess(DTConnectedDevice device) {
                    Gson gson = new Gson();
                    callbackContext.success(gson.toJson(device));
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    callbackErrorInfo(callbackContext, errcode, errmsg);
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 停止搜索AP
    public void dtStopApSearch(JSONArray args, final CallbackContext callbackContext) {

        // Like dtStopDeviceMatching, this answers success as soon as the stop call returns.
        DeviceManager.stopApSearch();
        callbackContext.success();

    }

    // 打开系统WiFi设置
    public void dtOpenWiFiSetting(JSONArray args, final CallbackContext callbackContext) {

        // Uses the web view's context instead of the stored application context, because starting
        // an activity from an application context needs FLAG_ACTIVITY_NEW_TASK. Success means only
        // that the settings screen was launched.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        this.webView.getContext().startActivity(wifiSettingsIntent);
        callbackContext.success();
    }

    // 检测升级
    public void dtFirmwareChecked(JSONArray args, final CallbackContext callbackContext) {
        try {

            String deviceMac  = args.getString(0);
            // This is the same SDK call as dtFirmwareUpgrade, with TYPE_CHECK_VERSION as the mode;
            // the result is returned as {"version": ...}.
            DeviceManager.firmwareUpgrade(deviceMac, null, DTFirmwareUpgradeResult.TYPE_CHECK_VERSION, new DTIOperateCallback<DTFirmwareUpgradeResult>() {

                @Override
                public void onSuccess(DTFirmwareUpgradeResult result, int codes) {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("version", result.getResult());
                        callbackContext.success(jsonObject.toString());
                    } catch (Throwable e) {
                        // A failure while building the JSON is only printed, so the caller then
                        // gets no answer.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFail(Object o, int codes, String message) {
                    // errmsg comes from o's string form rather than from message.
                    callbackErrorInfo(callbackContext, codes, o.toString());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    // 升级
    public void dtFirmwareUpgrade(JSONArray args, final CallbackContext callbackContext) {
        try {

            String deviceMac  = args.getString(0);
            // Mode TYPE_UPGRADE; the result is returned under the key "upgrade" instead of
            // "version".
            DeviceManager.firmwareUpgrade(deviceMac, null, DTFirmwareUpgradeResult.TYPE_UPGRADE, new DTIOperateCallback<DTFirmwareUpgradeResult>() {

                @Override
                public void onSuccess(DTFirmwareUpgradeResult result, int codes) {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("upgrade", result.getResult());
                        callbackContext.success(jsonObject.toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(Object o, int codes, String message) {
                    callbackErrorInfo(callbackContext, codes, o.toString());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    /**
     * Default SDK callback for actions whose results need no reshaping; as an inner class, it can
     * reuse the plugin's callbackErrorInfo in onFail.
     */
    public class BaseOperateCallback implements DTIOperateCallback {

        CallbackContext callbackContext;

        public BaseOperateCallback(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onSuccess(Object o, int codes) {

            // String results go back unchanged; anything else is serialized by Gson, so a
            // collection becomes a JSON array and a null result becomes the text "null". The codes
            // value is not passed to JavaScript.
            if (o instanceof String) {
                callbackContext.success(o.toString());
            } else {
                Gson gson = new Gson();
                String msg = gson.toJson(o);
                callbackContext.success(msg);
            }
        }

        @Override
        public void onFail(Object o, int errcode, String errmsg) {

            // Unlike dtInit's failure path, this sends errmsg rather than the object o.
            callbackErrorInfo(callbackContext, errcode, errmsg);
        }
    }
}
