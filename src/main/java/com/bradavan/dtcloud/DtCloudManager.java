package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.util.PackageValidator;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.net.NetworkStateMonitor;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.net.request.CheckPackageNameRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;

public class DtCloudManager {
	private final static String TAG = DtCloudManager.class.getSimpleName();

	private static boolean isInit = false;

	/** SDK application id. */
	private static String mAppId = "";

	/** SDK application key to encrypt algorithm. */
	private static String mAppKey = "";

	/** SDK application key to check sum algorithm. */
	private static String mAppSign = "";

	private static String mServiceIp = "";

	static Context mContext;

	/** Set SDK server address. */
	private static String mUrlTest = "http://203.0.113.10:8083/index.php/";
	private static String mUrlFormal = "http://api.iot-platform.example/index.php/";

	private static boolean isTestEnvironment = true;
	static boolean isValidPackage = true;
	private static boolean isDebug = false;

	private DtCloudManager() {
	}

	/**
	 * Add network state observer.
	 *
	 * @param observer Network state listenner.
	 */
	public static void addNetworkStateObserver(NetworkStateObserver observer) {
		checkInit();
		NetworkStateMonitor.getInstance(mContext).addObserver(observer);
	}

	protected static void checkInit() {
		// Every getter guarded by this throws until init has run.
		if (!isInit) {
			throw new RuntimeException("Not have been init!");
		}
	}

	/**
	 * Null check of callback.
	 *
	 * @param callback Callback to be checked.
	 */
	protected static void checkNullCallBack(DTIOperateCallback callback) {
		if (callback == null) {
			throw new RuntimeException("callback can not been null!");
		}
	}

	/**
	 * Check package valid.
	 */
	protected static void checkPackageValid() {
		if (!isValidPackage) {
			throw new RuntimeException("SDK valid error!");
		}
	}

	public static String getAppId() {
		checkInit();
		return mAppId;
	}

	public static String getAppKey() {
		checkInit();
		return mAppKey;
	}

	public static String getAppSign() {
		checkInit();
		return mAppSign;
	}

	public static Context getApplicationContext() {
		checkInit();
		return mContext;
	}

	public static String getServiceIp() {
		// The address is fixed on the first call from the environment flag. A later
		// setTestEnvironment leaves it unchanged; only setServiceIp replaces it.
		if (StringUtils.isEmpty(mServiceIp)) {
			if (isTestEnvironment) {
				mServiceIp = "203.0.113.10";
			} else {
				mServiceIp = "203.0.113.20";
			}
		}
		return mServiceIp;
	}

	public static String getUrlFormal() {
		return mUrlFormal;
	}

	public static String getUrlTest() {
		return mUrlTest;
	}

	/**
	 * Initialize DtCloud SDK.
	 *
	 * @param context Context or activity object.
	 * @param callback Initialization callback interface.
	 */
	public synchronized static void init(Context context, DTIOperateCallback callback) {
		// The callback is checked first, so a null one throws even on repeat calls.
		checkNullCallBack(callback);

		// Only the application context is kept, so an activity passed in is not held by the static
		// field.
		Context tmpContext = context.getApplicationContext();

		// Later calls don't repeat setup. Success is reported at once if the package is valid;
		// otherwise the package check runs again.
		if (isInit) {
			if (isValidPackage) {
				callback.onSuccess(null, 0);
			} else {
				validPackageIfNeed(callback);
			}
			return;
		}

		mContext = tmpContext;

		// isInit is set before the setup steps because getApplicationContext, used by
		// startMQTTService, throws until it is true.
		isInit = true;

		UserManager.init(tmpContext);
		DeviceNoticeManager.init(tmpContext);
		initAppIdAndKey();
		// isValidPackage starts true, so PackageValidator runs only when the flag has been cleared
		// elsewhere.
		if (!isValidPackage) {
			isValidPackage = PackageValidator.isValidPackage(mContext);
		}
		if (isValidPackage) {
			DtCloudManager.startMQTTService();
			callback.onSuccess(null, 0);
		} else {
			validPackageIfNeed(callback);
		}
	}

	/**
	 * Initialize application id and its key.
	 */
	private static void initAppIdAndKey() {
		// A non-empty id, such as one given through setAppInfo before init, keeps the meta-data
		// values from replacing it.
		if (!StringUtils.isEmpty(mAppId)) {
			return;
		}
		try {
			ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// Appending "" turns a missing value into the text "null". A missing meta-data bundle
			// throws, is caught, and leaves the fields unchanged.
			mAppId = applicationInfo.metaData.get("DTCLOUD_APPID") + "";
			mAppKey = applicationInfo.metaData.getString("DTCLOUD_APPKEY") + "";
		} catch (Throwable throwable) {
			System.out.println("throwable = " + throwable.toString());
			return;
		}

		// Strip surrounding single quotes from the meta-data values
		if (mAppId.startsWith("'") && mAppId.endsWith("'")) {
			// For example, 'abc' becomes abc. Values not wrapped in quotes at both ends are kept
			// as they are.
			mAppId = mAppId.substring(1, mAppId.length() - 1);
		}

		if (mAppKey.startsWith("'") && mAppKey.endsWith("'")) {
			mAppKey = mAppKey.substring(1, mAppKey.length() - 1);
		}
		// When read from meta-data, the sign is always the same text as the key.
		mAppSign = mAppKey;
	}

	/**
	 * If debug environment or not.
	 *
	 * @return True if under debug environment, false otherwise.
	 */
	public static boolean isDebug() {
		return isDebug;
	}

	public static boolean isInit() {
		return isInit;
	}

	public static boolean isTestEnvironment() {
		return isTestEnvironment;
	}

	/**
	 * 移除掉网络状态改变的监听
	 *
	 * @param observer 网络改变监听
	 */
	public static void removeNetworkStateObserver(NetworkStateObserver observer) {
		NetworkStateMonitor.getInstance(mContext).removeObserver(observer);
	}

	/**
	 * Set application key to encrypt and its sign.
	 *
	 * @param appId SDK application id.
	 * @param appKey SDK application key depend on algorithm.
	 * @param appSign SDK application sign depend on algorithm.
	 */
	public static void setAppInfo(String appId, String appKey, String appSign) {
		DtCloudManager.mAppId = appId;
		DtCloudManager.mAppKey = appKey;
		DtCloudManager.mAppSign = appSign;
	}

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	public static void setServiceIp(String serviceIp) {
		mServiceIp = serviceIp;
	}

	public static void setTestEnvironment(boolean testEnvironment) {
		isTestEnvironment = testEnvironment;
	}

	private static void setUrlFormal(String urlFormal) {
		mUrlFormal = urlFormal;
	}

	public static void setUrlTest(String urlTest) {
		mUrlTest = urlTest;
	}

	/**
	 * Service to MQTT server.
	 */
	static void startMQTTService() {
		Intent intent = new Intent(DtCloudManager.getApplicationContext(), DTService.class);
		DtCloudManager.getApplicationContext().startService(intent);
	}

	private static void validPackageIfNeed(DTIOperateCallback callback) {
		if (isValidPackage) {
			System.out.println(TAG + ": valid true");
		} else {
			// The check is asynchronous. The listeners, not this method, answer the callback.
			CheckPackageNameRequest request = new CheckPackageNameRequest(mContext.getPackageName());
			request.setErrorListener(new PackageValidErrorListener(callback));
			request.setSuccessListener(new PackageValidResultListener(callback));
			request.execute();
		}
	}
}
