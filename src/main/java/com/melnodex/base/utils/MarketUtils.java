package com.melnodex.base.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import framework.app.context.AppContext;
import frame.base.core.callback.Callback;

import java.util.HashMap;

public class MarketUtils {

	/**
	 * The first group can receive the intent; the later group is only probed to choose a label
	 * when no target store is found.
	 */
	private static final String OPPO_PACKAGE="com.oppo.market";
	private static final String HEYTAP_PACKAGE="com.heytap.market";
	private static final String VIVO_PACKAGE="com.bbk.appstore";
	private static final String HUAWEI_PACKAGE="com.huawei.appmarket";
	private static final String XIAOMI_PACKAGE="com.xiaomi.market";
	private static final String LENOVO_PACKAGE="com.lenovo.leos.appstore";
	private static final String GIONEE_PACKAGE="com.gionee.aora.market";
	private static final String MEIZU_PACKAGE="com.meizu.mstore";
	private static final String LETV_PACKAGE="com.letv.app.appstore";
	private static final String TENCENT_PACKAGE="com.tencent.android.qqdownloader";
	private static final String BAIDU_PACKAGE="com.baidu.appsearch";
	private static final String QIHOO_PACKAGE="com.qihoo.appstore";
	private static final String WANDOUJIA_PACKAGE="com.wandoujia.phoenix2";
	private static final String PP_PACKAGE="com.pp.assistant";
	private static final String ANZHI_PACKAGE="cn.goapk.market";



	/**
	 * The default fallback passes appId to PackageUtils.launch when no target store is installed.
	 */
	public static boolean openMarket(final String appId) {
		return openMarket(appId, new Callback<Object>() {
			@Override
			public Object call(Object arg, Object extra) {
				PackageUtils.launch(appId);
				return null;
			}
		});
	}
	/**
	 * Returns true whenever no exception occurs, including when the fallback ran in place of a
	 * store; it returns false only after an exception, such as a failed startActivity.
	 */
	public static boolean openMarket(final String appId, final Callback<Object> failCallback) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appId));

			boolean hasSpecialMarket = false;
			HashMap<String,String> info1 = new HashMap<String,String>();
			// Manufacturer checks come first, compare case-insensitively, and each needs that
			// maker's store installed; a device whose maker matches but whose store is missing
			// falls through to the general list below.
			String manufacturer = Build.MANUFACTURER;
			if ("xiaomi".equalsIgnoreCase(manufacturer)&&PackageUtils.isInstalled(XIAOMI_PACKAGE)) {//指定小米市场
				hasSpecialMarket = true;
				info1.put("market", "xiaomi");
				intent.setPackage(XIAOMI_PACKAGE);
			}else if ("oppo".equalsIgnoreCase(manufacturer)&&PackageUtils.isInstalled(OPPO_PACKAGE)) { //指定oppo市场
				hasSpecialMarket = true;
				info1.put("market", "oppo");
				intent.setPackage(OPPO_PACKAGE);
			}else if("vivo".equalsIgnoreCase(manufacturer)&&PackageUtils.isInstalled(VIVO_PACKAGE)){//指定vivo市场
				hasSpecialMarket = true;
				info1.put("market", "vivo");
				intent.setPackage(VIVO_PACKAGE);
			}else if ("huawei".equalsIgnoreCase(manufacturer)&&PackageUtils.isInstalled(HUAWEI_PACKAGE)) { // 指定huawei市场
				hasSpecialMarket = true;
				info1.put("market", "huawei");
				intent.setPackage(HUAWEI_PACKAGE);
			} else if (PackageUtils.isInstalled(OPPO_PACKAGE)) { //指定oppo市场
				hasSpecialMarket = true;
				info1.put("market", "oppo");
				intent.setPackage(OPPO_PACKAGE);
			} else if (PackageUtils.isInstalled(HEYTAP_PACKAGE)) { //指定heytap市场
				hasSpecialMarket = true;
				info1.put("market", "oppo10");
				intent.setPackage(HEYTAP_PACKAGE);
			}else if(PackageUtils.isInstalled(VIVO_PACKAGE)){//指定vivo市场
				hasSpecialMarket = true;
				info1.put("market", "vivo");
				intent.setPackage(VIVO_PACKAGE);
			}else if (PackageUtils.isInstalled(HUAWEI_PACKAGE)) { // 指定huawei市场
				hasSpecialMarket = true;
				info1.put("market", "huawei");
				intent.setPackage(HUAWEI_PACKAGE);
			} else if (PackageUtils.isInstalled(XIAOMI_PACKAGE)) { // 指定小米市场
				hasSpecialMarket = true;
				info1.put("market", "xiaomi");
				intent.setPackage(XIAOMI_PACKAGE);
			} else if (PackageUtils.isInstalled(LENOVO_PACKAGE)) {// 指定lenovo市场
				hasSpecialMarket = true;
				info1.put("market", "lenovo");
				intent.setPackage(LENOVO_PACKAGE);
			} else if (PackageUtils.isInstalled(LETV_PACKAGE)) {// 指定letv市场
				hasSpecialMarket = true;
				info1.put("market", "letv");
				intent.setPackage(LETV_PACKAGE);
			} else if (PackageUtils.isInstalled(GIONEE_PACKAGE)) {// 指定gionee市场
				hasSpecialMarket = true;
				info1.put("market", "jinli");
				intent.setPackage(GIONEE_PACKAGE);
			} else if (PackageUtils.isInstalled(MEIZU_PACKAGE)) {// 指定meizu市场
				hasSpecialMarket = true;
				info1.put("market", "meizu");
				intent.setPackage(MEIZU_PACKAGE);
			}else if(PackageUtils.isInstalled(TENCENT_PACKAGE)){//指定tencent市场
				hasSpecialMarket = true;
				info1.put("market", "gdt");
				intent.setPackage(TENCENT_PACKAGE);
			} else { // 无指定市场
				info1.put("market", "others");
				HashMap<String,String> info2 = new HashMap<String,String>();
				info2.put("brand", Build.BRAND);
				HashMap<String,String> info3 = new HashMap<String,String>();
				if (PackageUtils.isInstalled(BAIDU_PACKAGE)) {
					info3.put("market", "baidu");
				} else if (PackageUtils.isInstalled(QIHOO_PACKAGE)) {
					info3.put("market", "qh360");
				} else if (PackageUtils.isInstalled(WANDOUJIA_PACKAGE)) {
					info3.put("market", "wdj");
				} else if (PackageUtils.isInstalled(PP_PACKAGE)) {
					info3.put("market", "pp");
				} else if (PackageUtils.isInstalled(ANZHI_PACKAGE)) {
					info3.put("market", "anzhi");
				} else {
					info3.put("market", "other");
				}
				hasSpecialMarket = false;
			}

			// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
			// application context rather than from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (hasSpecialMarket) {
				AppContext.getContext().startActivity(intent);
			}
			else {
				if (failCallback != null) {
					failCallback.call(null, null);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
