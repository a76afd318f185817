/*
 * Gives the app one static entry point for device work, over three paths. Cloud calls such as
 * binding, timers, sharing, renaming and unbinding build a request object from the logged-in uid
 * and token, attach an error listener and a success listener, then execute it. Device commands go
 * over the local TCP link when the device's state reports isCloudOnline; otherwise they are handed
 * to DTService through an Intent whose extra_key_type selects the action. Wi-Fi provisioning and
 * AP search use one BaseDiscovery module held in mLinkManipulator, the only mutable state here.
 * Most methods throw a RuntimeException unless DtCloudManager was initialised first, and cloud
 * methods also need a login.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceState;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery.FirmwareUpgradeManager;
import com.bradavan.dtcloud.local.tcp.CommandEncoder;
import com.bradavan.dtcloud.local.tcp.PacketWrapper;
import com.bradavan.dtcloud.local.tcp.TcpClient;
import com.bradavan.dtcloud.device.wifi.BaseDiscovery;
import com.bradavan.dtcloud.connect.SmartLinkConnector;
import com.bradavan.dtcloud.device.wifi.lx.LxWifiModular;
import com.bradavan.dtcloud.multicast.MulticastDiscovery;
import com.bradavan.dtcloud.device.wifi.qk.QkWifiModular;
import com.bradavan.dtcloud.net.request.BindDeviceRequest;
import com.bradavan.dtcloud.net.request.DeleteDeviceBindUserRequest;
import com.bradavan.dtcloud.net.request.DeleteTimerRequest;
import com.bradavan.dtcloud.net.request.DeleteUserDeviceRequest;
import com.bradavan.dtcloud.net.request.GetDeviceBindUserRequest;
import com.bradavan.dtcloud.net.request.GetTimerListRequest;
import com.bradavan.dtcloud.net.request.GetUserDeviceRequest;
import com.bradavan.dtcloud.net.request.RenameDeviceRequest;
import com.bradavan.dtcloud.net.request.SaveTimerRequest;
import com.bradavan.dtcloud.net.request.SetSwitchRequest;
import com.bradavan.dtcloud.net.request.ShareDeviceRequest;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.util.ByteUtils;

import org.json.JSONObject;

/**
 * Device Management Interface
 */
public class DeviceManager
{
	/**  QK wifi module type. */
	public final static int WIFI_QK = 1;

	/**  HF wifi module type. */
	public final static int WIFI_HF = 2;

	/**  LX wifi module type. */
	public final static int WIFI_LX = 3;

	/**  MWR wifi module type. */
	public final static int WIFI_MWR = 4;

	/**
	 * Current link manipulator.
	 */
	private static BaseDiscovery mLinkManipulator;

	/**
	 * Sends a bind request for the MAC taken from deviceInfo; on success ConnectResultListener
	 * gets the same deviceInfo and MAC, and network failures go to ConnectErrorListener.
	 */
	static void bindDevice(DeviceInfo deviceInfo, int productId, String deviceName, DTIDeviceConnectCallback dtiDeviceConnectCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		final String mac = deviceInfo.getMac();
		// The product id is sent as its decimal string, e.g. 42 becomes "42"; the last argument is
		// the constant "1".
		BindDeviceRequest request = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), "" + productId,
				mac, deviceName, "1");
		request.setErrorListener(new ConnectErrorListener(dtiDeviceConnectCallback));
		request.setSuccessListener(new ConnectResultListener(deviceInfo, mac, dtiDeviceConnectCallback));
		request.execute();
	}

	/**
	 * Asks DTService to act on type 103; the service picks its action from extra_key_type, where
	 * 101, 102 and 104 are used by subscribeDevice, unsubscribeDevice and sendRemoteMsg.
	 */
	private static void clearSubscribeDevice() {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		Intent intent = new Intent(DtCloudManager.getApplicationContext(), DTService.class);
		intent.putExtra("extra_key_type", 103);
		DtCloudManager.getApplicationContext().startService(intent);
	}

	/**
	 * Sends an encoded pair command for uid and adminName as near command type 7, with the result
	 * adapted by AccountDeleteCallbackAdapter; a null uid falls back to AppConfig.fixedId.
	 */
	private static void deleteAccounts(String mac, String uid, String adminName, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		if (uid == null) uid = AppConfig.fixedId;

		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);

		if (d.isCloudOnline()) {
			String command = CommandEncoder.encodePairCommand(uid, adminName);
			sendNearMsg(mac, d.getName(), 7, command.getBytes(), new AccountDeleteCallbackAdapter(dtiOperateCallback));
		} else {
			// Code -2 marks the not-on-local-link case, apart from -1 used by sendMessage for an
			// offline device.
			dtiOperateCallback.onFail("设备近场不在线", -2, null);
		}
	}

	/**
	 * Delete sub-account
	 *
	 * @param deviceId           device id
	 * @param deleteUid          uid of the user to remove
	 * @param dtiOperateCallback result callback
	 */
	public static void deleteDeviceUsers(String deviceId, String deleteUid, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		// The caller's uid and token authenticate the request, while deleteUid names the user
		// removed from deviceId.
		DeleteDeviceBindUserRequest request = new DeleteDeviceBindUserRequest(UserManager.getUid(), UserManager.getToken(), deviceId, deleteUid);
		request.setErrorListener(new DeleteDeviceUserErrorListener(dtiOperateCallback));
		request.setSuccessListener(new DeleteDeviceUserResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Deletes a cloud timer by id; the result reaches the callback through the DeleteTimer
	 * listeners.
	 */
	public static void deleteTimer(String timerId, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		DeleteTimerRequest request = new DeleteTimerRequest(UserManager.getUid(), UserManager.getToken(), timerId);
		request.setErrorListener(new DeleteTimerErrorListener(dtiOperateCallback));
		request.setSuccessListener(new DeleteTimerResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Queries or starts a firmware upgrade over the local link; the callback is wrapped in
	 * FirmwareUpgradeCallbackAdapter together with type, so that adapter builds the result.
	 */
	public static void firmwareUpgrade(String mac, String uid, int type, DTIOperateCallback<DTFirmwareUpgradeResult> dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		if (uid == null) uid = AppConfig.fixedId;

		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);

		// Here a missing state entry fails through the callback with -2 rather than throwing.
		if (d == null || !d.isCloudOnline()) {
			dtiOperateCallback.onFail("设备近场不在线", -2, null);
		} else {
			// The query command is built first and replaced only for an upgrade request.
			String command = CommandEncoder.encodeQueryCommand(uid);
			if (type == DTFirmwareUpgradeResult.TYPE_UPGRADE) {
				command = CommandEncoder.encodeControlCommand(uid);
			}
			// Example: type equal to TYPE_UPGRADE sends the control command as type 13; any other
			// type value sends the query command as type 11.
			int commandType = (type == DTFirmwareUpgradeResult.TYPE_UPGRADE) ? 13 : 11;

			sendNearMsg(mac, d.getName(), commandType, command.getBytes(), new FirmwareUpgradeCallbackAdapter(type, dtiOperateCallback));
		}
	}

	/**
	 * Requests the account list as near command type 6, with a null uid replaced by
	 * AppConfig.fixedId and the reply adapted by AccountListCallbackAdapter.
	 */
	private static void getAccounts(String mac, String uid, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		if (uid == null) uid = AppConfig.fixedId;

		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);

		if (d.isCloudOnline()) {
			String command = CommandEncoder.encodeCommand(uid);
			sendNearMsg(mac, d.getName(), 6, command.getBytes(), new AccountListCallbackAdapter(dtiOperateCallback));
		} else {
			dtiOperateCallback.onFail("设备近场不在线", -2, null);
		}

	}

	/**
	 * Get the devices list of each user
	 *
	 * @param dtiOperateCallback Query all the device callback interface
	 */
	public static void getBindDevices(DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		// Lists the devices bound to the logged-in user; the third argument is the constant "0".
		GetUserDeviceRequest request = new GetUserDeviceRequest(UserManager.getUid(), UserManager.getToken(), "0");
		request.setErrorListener(new DeviceListErrorListener(dtiOperateCallback));
		request.setSuccessListener(new DeviceListResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Fetches the timer list of one device; the parsed reply is delivered by
	 * TimerListResultListener.
	 */
	public static void getDeviceTimers(String deviceId, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		GetTimerListRequest request = new GetTimerListRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
		request.setErrorListener(new TimerListErrorListener(dtiOperateCallback));
		request.setSuccessListener(new TimerListResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Fetches the users bound to one device, with errors routed through DeviceUserErrorListener.
	 */
	public static void getDeviceUsers(String deviceId, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		GetDeviceBindUserRequest request = new GetDeviceBindUserRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
		request.setErrorListener(new DeviceUserErrorListener(dtiOperateCallback));
		request.setSuccessListener(new DeviceUserResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Returns null when DeviceStateManager has no entry for mac; otherwise it wraps the internal
	 * state with DTDeviceState.instance.
	 */
	public static DTDeviceState getDevicesState(String mac) {
		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);
		if (d == null) {
			return null;
		}

		return DTDeviceState.instance(d);
	}

	/**
	 * Maps the four WIFI_ constants to the singleton of each module; any other value leaves
	 * manipulator null, so callers must pass one of those constants.
	 */
	private static BaseDiscovery getWifiModular(int type)
	{
		BaseDiscovery manipulator = null;
		switch (type)
		{
			case WIFI_QK:
			{
				manipulator = QkWifiModular.getInstance();
				break;
			}
			case WIFI_HF:
			{
				manipulator = SmartLinkConnector.getInstance();
				break;
			}
			case WIFI_LX:
			{
				manipulator = LxWifiModular.getInstance();
				break;
			}
			case WIFI_MWR:
			{
				manipulator = MulticastDiscovery.getInstance();
				break;
			}
		}
		return manipulator;
	}

	/**
	 * Picks a message by VolleyError subclass; every case reports code 404 with error.toString()
	 * as the detail.
	 */
	static void handleErrorBase(DTIOperateCallback dtiOperateCallback, VolleyError error) {
		String msg;
		if (error instanceof NoConnectionError) {
			msg = "网络连接错误";
		} else if (error instanceof TimeoutError) {
			msg = "网络超时";
		} else {
			msg = "网络错误";
		}
		dtiOperateCallback.onFail(msg, 404, error.toString());
	}

	/**
	 * Example: {"errcode":0} calls onSuccess(json, 0) and {"errcode":3} calls onFail("Submit
	 * failed", 3, json). A missing or non-integer errcode throws, ending in onFail with 404; an
	 * exception thrown by onSuccess is caught the same way.
	 */
	static void handleResultBase(DTIOperateCallback dtiOperateCallback, JSONObject jsonObject) {
		try {
			int errcode = jsonObject.getInt("errcode");
			if (errcode == 0) {
				dtiOperateCallback.onSuccess(jsonObject, 0);
			} else {
				dtiOperateCallback.onFail("Submit failed", errcode, jsonObject.toString());
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			dtiOperateCallback.onFail("Submit failed", 404, jsonObject.toString() + ",  Throwable : " + throwable.toString());
		}
	}

	/**
	 * Adds a listener to DeviceNoticeManager; unlike the state and firmware registrations, it
	 * needs prior initialisation.
	 */
	public static void registerDeviceMessageCallback(DTIDeviceMessageCallback dtiDeviceMessageCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DeviceNoticeManager.addMessageCallback(dtiDeviceMessageCallback);
	}

	/**
	 * Register device connection status callback interface.
	 *
	 * @param dtiDeviceStateCallback Device connection status callback.
	 */
	public static void registerDeviceStateCallback(DTIDeviceStateCallback dtiDeviceStateCallback) {
		// Works without initialisation, since only the DeviceStateManager singleton is touched.
		DeviceStateManager.getInstance().addStateCallback(dtiDeviceStateCallback);
	}

	/**
	 * Adds a listener to the FirmwareUpgradeManager singleton, also without an init check.
	 */
	public static void registerFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback dtiFirmwareUpgradeCallback) {
		FirmwareUpgradeManager.getInstance().addCallback(dtiFirmwareUpgradeCallback);
	}

	/**
	 * Renames a device in the cloud; the outcome comes back through the RenameDevice listeners.
	 */
	public static void renameDevice(String deviceId, String deviceName, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		RenameDeviceRequest request = new RenameDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId,
				deviceName);
		request.setErrorListener(new RenameDeviceErrorListener(dtiOperateCallback));
		request.setSuccessListener(new RenameDeviceResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Save or modify the equipment timing
	 *
	 * @param timerId            timer ID
	 * @param deviceType         device type
	 * @param deviceMac          device mac
	 * @param openTime           open time
	 * @param openSwitch         open switch
	 * @param closeTime          close time
	 * @param closeSwitch        close switch
	 * @param days               timer days
	 * @param dtiOperateCallback result callback
	 */
	public static void saveTimer(String timerId, String deviceType, String deviceMac,
	                             String openTime, String openSwitch, String closeTime,
	                             String closeSwitch, String days,
	                             DTIOperateCallback dtiOperateCallback) {

		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		// Every timer field is passed through as given, without parsing or checks here.
		SaveTimerRequest request = new SaveTimerRequest(
				UserManager.getUid(), UserManager.getToken(), timerId, deviceType,
				deviceMac, openTime, openSwitch, closeTime, closeSwitch, days);
		request.setErrorListener(new SaveTimerErrorListener(dtiOperateCallback));
		request.setSuccessListener(new SaveTimerResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Generic send interface: sends over the near link when available, otherwise through the push service.
	 *
	 * @param mac                  device mac
	 * @param data                 Data to be sent
	 * @param dtiOperateCallback Send callback interface
	 */
	public static void sendMessage(String mac, byte[] data, DTIOperateCallback dtiOperateCallback) {
		// Sends caller data with command type 15, the only type that receives the fixed-id prefix
		// on both paths.
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);

		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);
		// A null or offline state fails with -1 before the local-link test is made.
		if (d == null || !d.isOnline()) {
			dtiOperateCallback.onFail("设备不在线", -1, null);
		} else if (d.isCloudOnline()) {
			sendNearMsg(mac, d.getName(), 15, data, dtiOperateCallback);
		} else {
			// The remote path takes no callback, so on this branch dtiOperateCallback is never
			// called.
			sendRemoteMsg(mac, 15, data);
		}
	}

	/**
	 * Wraps data in a PacketWrapper packet and sends it through TcpClient to the device named by
	 * mac and name; type 15 first gets the fixed-id prefix.
	 */
	private static void sendNearMsg(String mac, String name, int commandType, byte[] data, DTIOperateCallback dtiOperateCallback) {
		if (commandType == 15) {
			// Prefix the payload with the length-tagged hex of the fixed id
			byte[] uid = AppConfig.fixedId.getBytes();
			// The length is 2 plus the id's byte count as two hex digits. Example: a 10-byte id
			// gives 12, "c", "00c", then "0c"; counts above 255 keep only the last two digits, so
			// 258 gives "02".
			String len = ("00" + Integer.toHexString(2 + uid.length));
			len = len.substring(len.length() - 2);
			String temp = len + "01" + ByteUtils.toHex(uid);

			// The prefix is the ASCII text of the hex string, not raw bytes, and comes before the
			// caller's data.
			byte[] byteTemp = temp.getBytes();
			byte[] tempData = new byte[byteTemp.length + data.length];
			System.arraycopy(byteTemp, 0, tempData, 0, byteTemp.length);
			System.arraycopy(data, 0, tempData, byteTemp.length, data.length);

			data = tempData;
		}
		PacketWrapper packetWrapper = new PacketWrapper();
		// The command type is cast to short, so it must fit in 16 bits.
		packetWrapper.command = (short) commandType;
		packetWrapper.payload = data;
		byte[] command = packetWrapper.wrap();

		// The callback is wrapped with the command type by OperationCallbackAdapter; callers such
		// as firmwareUpgrade pass one that is already adapted.
		TcpClient.getInstance().send(mac, name, command, new OperationCallbackAdapter(commandType, dtiOperateCallback));
	}

	/**
	 * Generic send interface with an explicit command id.
	 *
	 * @param mac device mac
	 */
	private static void sendOldMessage(String mac, int commandId, byte[] data, DTIOperateCallback dtiOperateCallback) {
		// Same routing as sendMessage but with a caller-chosen command id; the fixed-id prefix is
		// added only when commandId is 15.
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);

		DeviceState d = DeviceStateManager.getInstance().getDevice(mac);
		if (d == null || !d.isOnline()) {
			dtiOperateCallback.onFail("设备不在线", -1, null);
		} else if (d.isCloudOnline()) {
			sendNearMsg(mac, d.getName(), commandId, data, dtiOperateCallback);
		} else {
			sendRemoteMsg(mac, commandId, data);
		}
	}

	/**
	 * Hands the packet to DTService as type 104 with the MAC and bytes; type 15 gets the same
	 * fixed-id prefix as sendNearMsg.
	 */
	private static void sendRemoteMsg(String mac, int commandId, byte[] data) {
		if (commandId == 15) {
			// Prefix the payload with the length-tagged hex of the fixed id
			byte[] uid = AppConfig.fixedId.getBytes();
			String len = ("00" + Integer.toHexString(2 + uid.length));
			len = len.substring(len.length() - 2);
			String temp = len + "01" + ByteUtils.toHex(uid);

			byte[] byteTemp = temp.getBytes();
			byte[] tempData = new byte[byteTemp.length + data.length];
			System.arraycopy(byteTemp, 0, tempData, 0, byteTemp.length);
			System.arraycopy(data, 0, tempData, byteTemp.length, data.length);

			data = tempData;
		}

		Intent intent = new Intent(DtCloudManager.getApplicationContext(), DTService.class);
		intent.putExtra("extra_key_type", 104);
		intent.putExtra("extra_key_mac", mac);
		intent.putExtra("extra_key_publish_data", data);
		DtCloudManager.getApplicationContext().startService(intent);
	}

	/**
	 * Turns a cloud timer on or off; switchState is passed through as given.
	 */
	public static void setTimerSwitch(String timerId, String switchState, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		SetSwitchRequest request = new SetSwitchRequest(UserManager.getUid(), UserManager.getToken(), timerId, switchState);
		request.setErrorListener(new TimerSwitchErrorListener(dtiOperateCallback));
		request.setSuccessListener(new TimerSwitchResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Shares a device with the account for phoneNumber; the result comes back through the
	 * ShareDevice listeners.
	 */
	public static void shareDevice(String deviceId, String phoneNumber, DTIOperateCallback dtiOperateCallback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		ShareDeviceRequest request = new ShareDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId, phoneNumber);
		request.setErrorListener(new ShareDeviceErrorListener(dtiOperateCallback));
		request.setSuccessListener(new ShareDeviceResultListener(dtiOperateCallback));
		request.execute();
	}

	/**
	 * Start ap mode device discovery
	 *
	 * @param dtiDeviceConnectCallback Device discovery listening interface
	 */
	public static void startApSearch(DTIDeviceConnectCallback dtiDeviceConnectCallback) {
		// AP search always uses the LX module, which replaces whatever module mLinkManipulator
		// held.
		mLinkManipulator = getWifiModular(WIFI_LX);
		// Stopping before setting the listener means a search already running on this instance
		// restarts with the new listener.
		mLinkManipulator.stopApSearch();
		mLinkManipulator.setListener(new ApConnectCallbackAdapter(dtiDeviceConnectCallback));
		mLinkManipulator.startApSearch();
	}

	/**
	 * lan Turn on Device Matching Equipment Network
	 *
	 * @param wifiType Matching Tools
	 * @param productId Product ID
	 * @param deviceName Device name
	 * @param ssid Wifi SSID
	 * @param pwd Wifi Password
	 * @param dtiDeviceConnectCallback Network matching listening interface
	 */
	public static void startDeviceMatchingLan(Context context, int wifiType, int productId, String deviceName, String ssid, String pwd, DTIDeviceConnectCallback dtiDeviceConnectCallback) {
		// LAN provisioning passes isWan false and uses productId for both product id arguments.
		startDeviceMatchingNetwork(context, wifiType, productId, productId, false, deviceName, ssid, pwd, dtiDeviceConnectCallback);
	}

	/**
	 * Shared worker for LAN and WAN provisioning; it throws on a null callback or when no user is
	 * logged in.
	 */
	private static void startDeviceMatchingNetwork(Context context, int wifiType, int productId, int productIdCommand,
	                                               boolean isWan, String deviceName, String ssid, String pwd, DTIDeviceConnectCallback dtiDeviceConnectCallback) {
		if (dtiDeviceConnectCallback == null) {
			throw new RuntimeException("callback can not been null!");
		}
		UserManager.checkLogin();

		// The module chosen here is stored so that stopDeviceMatchingNetwork and stopApSearch can
		// act on it later.
		mLinkManipulator = getWifiModular(wifiType);
		// Stops any run before init so the module starts from the new SSID, password and
		// AppConfig.fixedId.
		mLinkManipulator.stop();
		mLinkManipulator.init(context, ssid, pwd, AppConfig.fixedId);
		// The listener must be set before start so DeviceConnectHandler sees every event with the
		// product id, WAN flag and name.
		mLinkManipulator.setListener(new DeviceConnectHandler(dtiDeviceConnectCallback, productId, isWan, productIdCommand, deviceName));
		mLinkManipulator.start();
	}

	/**
	 * wan Turn on Device Matching Equipment Network
	 *
	 * @param wifiType Matching Tools
	 * @param productId Product ID
	 * @param deviceName Device name
	 * @param ssid Wifi SSID
	 * @param pwd Wifi Password
	 * @param dtiDeviceConnectCallback Network matching listening interface
	 */
	public static void startDeviceMatchingNetwork(Context context, int wifiType, int productId, String deviceName, String ssid, String pwd, DTIDeviceConnectCallback dtiDeviceConnectCallback) {
		// WAN provisioning differs from the LAN entry only by passing isWan true.
		startDeviceMatchingNetwork(context, wifiType, productId, productId, true, deviceName, ssid, pwd, dtiDeviceConnectCallback);
	}

	/**
	 * Turn off ap mode device discovery
	 */
	public static void stopApSearch() {
		// Does nothing before any search or provisioning has run; otherwise it stops the module
		// used last.
		if (mLinkManipulator != null) {
			mLinkManipulator.stopApSearch();
		}
	}

	/**
	 * Stops provisioning on the module used last; does nothing if none was ever chosen.
	 */
	public static void stopDeviceMatchingNetwork() {
		if (mLinkManipulator != null) {
			mLinkManipulator.stop();
		}
	}

	/**
	 * Asks DTService to subscribe (type 101); deviceId travels in the extra named extra_key_mac.
	 */
	static void subscribeDevice(String deviceId) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();

		Intent intent = new Intent(DtCloudManager.getApplicationContext(), DTService.class);
		intent.putExtra("extra_key_type", 101);
		intent.putExtra("extra_key_mac", deviceId);
		DtCloudManager.getApplicationContext().startService(intent);
	}

	/**
	 * Unbind Equipment
	 *
	 * @param mac                device mac
	 * @param deviceId           cancel bind device id
	 * @param dtiOperateCallback Unbind callback interface
	 */
	public static void unbindDevice(String mac, String deviceId, DTIOperateCallback dtiOperateCallback) {
		// Only deviceId goes in the cloud request; mac is given to UnbindResultListener for use
		// after success.
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(dtiOperateCallback);
		UserManager.checkLogin();

		DeleteUserDeviceRequest request = new DeleteUserDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
		request.setErrorListener(new UnbindErrorListener(dtiOperateCallback));
		request.setSuccessListener(new UnbindResultListener(mac, dtiOperateCallback));
		request.execute();
	}

	/**
	 * Removes a message listener without any init check.
	 */
	public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback dtiDeviceMessageCallback) {
		DeviceNoticeManager.removeMessageCallback(dtiDeviceMessageCallback);
	}

	/**
	 * Unregister device status callback interface.
	 *
	 * @param dtiDeviceStateCallback Device status callback interface.
	 */
	public static void unregisterDeviceStateCallback(DTIDeviceStateCallback dtiDeviceStateCallback) {
		// Removes a state listener from the DeviceStateManager singleton.
		DeviceStateManager.getInstance().removeStateCallback(dtiDeviceStateCallback);
	}

	/**
	 * Removes a firmware listener from the FirmwareUpgradeManager singleton.
	 */
	public static void unregisterFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback dtiFirmwareUpgradeCallback) {
		FirmwareUpgradeManager.getInstance().removeCallback(dtiFirmwareUpgradeCallback);
	}

	/**
	 * Asks DTService to unsubscribe the MAC with type 102.
	 */
	static void unsubscribeDevice(String mac) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();

		Intent intent = new Intent(DtCloudManager.getApplicationContext(), DTService.class);
		intent.putExtra("extra_key_type", 102);
		intent.putExtra("extra_key_mac", mac);
		DtCloudManager.getApplicationContext().startService(intent);
	}
}
