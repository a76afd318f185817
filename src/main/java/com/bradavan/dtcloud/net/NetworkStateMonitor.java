/*
 * Keeps one process-wide monitor that registers a single receiver for Wi-Fi and connectivity
 * broadcasts and passes each broadcast to every observer added through addObserver. The receiver
 * is registered in the constructor, so registration happens on the first getInstance call, using
 * the context passed at that time. Observers live in a copy-on-write list, so dispatch walks a
 * snapshot, and an observer added or removed during a callback does not disturb the running loop.
 */
package com.bradavan.dtcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStateMonitor {

	private static volatile NetworkStateMonitor instance;

	private CopyOnWriteArrayList<NetworkStateObserver> observers = new CopyOnWriteArrayList<NetworkStateObserver>();

	BroadcastReceiver receiver = new ConnectivityReceiver(this);

	private NetworkStateMonitor(Context context) {
		registerReceiver(context);
	}

	/**
	 * Double-checked locking on the volatile field creates the monitor only once; a context passed
	 * on any later call is ignored.
	 */
	public static NetworkStateMonitor getInstance(Context context) {
		if (instance == null) {
			synchronized (NetworkStateMonitor.class) {
				if (instance == null) {
					instance = new NetworkStateMonitor(context);
				}
			}
		}
		return instance;
	}


	final void dispatchNetworkState(Context sender, Intent intent) {
		for (NetworkStateObserver observer : observers) {
			observer.onNetworkStateReceive(sender, intent);
		}
	}

	/**
	 * 注册 WiFi 与网络连接变化的广播接收器
	 */
	private void registerReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 添加网络变化观察者
	 * 
	 * @param observer
	 */
	public void addObserver(NetworkStateObserver observer) {
		if (observers.contains(observer) == false) {
			observers.add(observer);
		}
	}

	/**
	 * 移除网络变化观察者
	 * 
	 * @param observer
	 */
	public void removeObserver(NetworkStateObserver observer) {
		observers.remove(observer);
	}

}
