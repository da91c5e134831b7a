/*
 * Keeps a static snapshot of device connectivity in volatile fields and answers connection queries
 * from it. registerNetworkListener registers the one shared receiver instance for connectivity
 * broadcasts and takes a first snapshot. Each broadcast then re-reads the state on a pool thread
 * and posts a NetworkChangedEvent when the connected or wifi flag changed. checkConnected forces a
 * synchronous refresh, while the other queries only read the last snapshot; with mock mode on,
 * isConnected2 and checkConnected report the wifi flag instead of the connected flag.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.messagemgr.events.AppEvents;
import com.melnodex.core.thread.DuoThreadPool;

public class NetworkStateUtil extends BroadcastReceiver {

	/**
	 * TYPE_ values index NetworkTypeNames, which has one entry for each of the eight values 0 to
	 * 7.
	 */
	public static final int TYPE_UNKNOWN = 0, TYPE_2G = 1, TYPE_2_5G = 2, TYPE_2_75G = 3, TYPE_3G = 4, TYPE_3_5G = 5,
			TYPE_3G_3_5G = 6, TYPE_4G = 7;
	public static final int NETWORK_TYPE_GPRS = 1; // 2G
	public static final int NETWORK_TYPE_CDMA = 4; // 2G
	public static final int NETWORK_TYPE_IDEN = 11; // 2G
	public static final int NETWORK_TYPE_1xRTT = 7; // 2G

	public static final int NETWORK_TYPE_EDGE = 2; // 2.5G
	public static final int NETWORK_TYPE_UMTS = 3;
	public static final int NETWORK_TYPE_EVDO_0 = 5; // 3G
	public static final int NETWORK_TYPE_EVDO_A = 6; // 3G
	public static final int NETWORK_TYPE_EVDO_B = 12; // 3G
	public static final int NETWORK_TYPE_HSDPA = 8; // 3G
	public static final int NETWORK_TYPE_HSUPA = 9; // 3G
	public static final int NETWORK_TYPE_HSPA = 10; // 3.5G
	public static final int NETWORK_TYPE_EHRPD = 14; // 3G++
	public static final int NETWORK_TYPE_HSPAP = 15; // 3G++

	public static final int NETWORK_TYPE_LTE = 13;// 4g

	public static final int OPERATOR_UNKNOWN = 0;

	private static final String[] NetworkTypeNames = new String[] { "", "", "", "", "", "", "", "" };

	/**
	 * Row index is the mobile subtype; column 0 holds a TYPE_ value and column 1 the value
	 * returned by getNetworkCategory. A subtype at or past the table's length is treated as
	 * TYPE_UNKNOWN.
	 */
	private static final int[][] NetworkSubtpyeTable = {};

	/**
	 * The same object is passed to registerReceiver and unregisterReceiver, so unregistering
	 * matches the registration.
	 */
	private static NetworkStateUtil _this = new NetworkStateUtil();

	/**
	 * Set only after registerReceiver succeeds, so unregisterNetworkListener skips the call if
	 * registration failed or never ran.
	 */
	private static boolean _ReceiverRegistered;

	private static volatile boolean _Connected;

	private static volatile boolean _Wifi;

	private static volatile int _NetworkType;

	private static volatile String _NetworkTypeName = "UNKNOWN";

	private static volatile String _NetworkName = "None";

	private static volatile int _NetWorkCategory;

	private static String TAG = "NetworkStateUtil";


	public static String getNetworkName() {
		return _NetworkName;
	}


	public static int getNetworkType() {
		return _NetworkType;
	}

	public static String getNetworkTypeName() {
		return _NetworkTypeName;
	}

	/**
	 * 当前移动网络在子类型表中的分类
	 */
	public static int getNetworkCategory() {
		return _NetWorkCategory;
	}

	public static void registerNetworkListener() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			App.getInstance().getApplicationContext().registerReceiver(_this, filter);
			_ReceiverRegistered = true;
		} catch (Exception e) {
		}
		// Runs whether or not registration succeeded, so the snapshot is filled even without any
		// broadcast.
		NetworkStateUtil.refreshNetworkState(App.getInstance().getApplicationContext());
	}

	public static boolean is3G() {
		// Only an exact TYPE_3G counts; TYPE_3_5G and TYPE_3G_3_5G do not.
		return isConnected2() && getNetworkType() == TYPE_3G;
	}

	public static boolean is3GOr4G() {
		boolean bNet_3G_4G = getNetworkType() == TYPE_3G || getNetworkType() == TYPE_4G;
		return isConnected2() && bNet_3G_4G;
	}

	public static boolean is4G() {
		boolean b4G = getNetworkType() == TYPE_4G;
		return isConnected2() && b4G;
	}

	public static boolean isConnected2() {
		// With mock on, being connected means being on wifi, so a mobile-only connection reads as
		// offline.
		if (mockEnabled) {
			return _Wifi;
		}
		return _Connected;
	}

	/**
	 * Ignores mock mode.
	 */
	public static boolean isConnectedActual() {
		return _Connected;
	}

	public static boolean isMobileConnected() {
		return isConnected2() && !isWifi();
	}

	public static boolean checkConnected() {
		if (mockEnabled) {
			return _Wifi;
		}
		refreshNetworkState(App.getInstance().getApplicationContext());
		return _Connected;
	}

	public static boolean isWifi() {
		return isConnected2() && _Wifi;
	}

	public static boolean isWifiOrFastMobile() {
		return isWifi() || is3GOr4G();
	}

	public static void unregisterNetworkListener() {
		if (_ReceiverRegistered) {
			try {
				App.getInstance().getApplicationContext().unregisterReceiver(_this);
			} catch (Exception e) {
			}
			_ReceiverRegistered = false;
		}
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// The refresh runs on the pool rather than on the thread delivering the broadcast.
		DuoThreadPool.run(DuoThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				// Both flags are saved before refreshing so the check afterwards can tell whether
				// either changed; no event is posted when neither did.
				boolean wifi = _Connected;
				boolean wifi2 = _Wifi;
				NetworkStateUtil.refreshNetworkState(context);
				if (wifi != _Connected || wifi2 != _Wifi) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.NetworkChangedEvent(_Connected, _Wifi));
				}
			}
		});
	}

	/**
	 * Boxed Boolean, unboxed wherever it is tested.
	 */
	private static Boolean mockEnabled = false;

	public static void setMockEnabled(boolean enable){
		mockEnabled = enable;
	}

	public static boolean isMockEnabled(){
		return mockEnabled;
	}

	/**
	 * Uses the first connected entry from getAllNetworkInfo and returns at once, so later entries
	 * are never examined. Wifi sets the type name to WIFI, a mobile entry is looked up in the
	 * subtype table, and any other connected type becomes UNKNOWN. If getAllNetworkInfo throws,
	 * the error is logged and the method falls through to mark the device disconnected.
	 */
	public static void refreshNetworkState(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return;
		NetworkInfo[] nis = null;

		try {
			nis = cm.getAllNetworkInfo();
		} catch (Exception e) {
			AppLog.e(NetworkStateUtil.TAG, e);
		}
		boolean conn = false;
		if (null != nis) {
			for (int i = 0; i < nis.length; i++) {
				if (nis[i].isConnected()) {
					_NetworkName = nis[i].getTypeName();
					conn = true;
					if (nis[i].getType() == ConnectivityManager.TYPE_WIFI) {
						// The wifi branch leaves _NetworkType and _NetWorkCategory at their
						// previous values.
						_NetworkTypeName = "WIFI";
						_Connected = true;
						_Wifi = true;
						return;
					} else if (nis[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						int subType = nis[i].getSubtype();
						if (subType < NetworkSubtpyeTable.length) {
							_NetworkName = nis[i].getExtraInfo();
							_NetworkType = NetworkSubtpyeTable[subType][0];
							_NetWorkCategory = NetworkSubtpyeTable[subType][1];
							_NetworkTypeName = NetworkTypeNames[_NetworkType];
							_Connected = true;
							_Wifi = false;
							return;
						} else {
							_NetworkType = TYPE_UNKNOWN;
							_NetworkTypeName = "UNKNOWN";
							_Connected = true;
							_Wifi = false;
							return;
						}
					} else {
						_NetworkTypeName = "UNKNOWN";
						_Connected = true;
						_Wifi = false;
						return;
					}
				}
			}
		}
		// Reached only when no entry was connected, so conn is false here; _NetworkName,
		// _NetworkType and the category keep their previous values.
		_Connected = conn;
		_Wifi = false;
	}
}
