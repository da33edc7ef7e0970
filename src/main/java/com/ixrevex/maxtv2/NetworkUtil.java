/*
 * Classifies connectivity as NONE, WIFI, MOBILE or FULL from the Wi-Fi and mobile NetworkInfo
 * entries and the active network. The last result is kept in a static field. Whenever a new result
 * differs from the stored one, a broadcast is sent. The method returns null when there is no
 * connectivity service, and then neither the field nor the broadcast changes.
 */
package com.ixrevex.maxtv2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Starts as NONE, so a first call that also finds NONE sends no broadcast.
     */
    private static NetworkType currentNetworkType = NetworkType.NONE;

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mWifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // 设备不支持的网络类型返回null，视为未连接
            boolean isWifiConnected = mWifiInfo != null && mWifiInfo.isAvailable()
                    && mWifiInfo.isConnected();
            boolean isMobileConnected = mMobileInfo != null && mMobileInfo.isAvailable()
                    && mMobileInfo.isConnected();

            // The active network decides which branch runs, and the per-type flags above settle
            // the result inside each branch.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()
                    || !info.isConnectedOrConnecting())
            // 没有可用活动连接
            {
                // With no usable active network, only the two flags count: both connected gives
                // FULL, and neither gives NONE.
                if (isWifiConnected && isMobileConnected) {
                    return updateNetworkType(context, NetworkType.FULL);
                } else if (isWifiConnected) {
                    return updateNetworkType(context, NetworkType.WIFI);
                } else if (isMobileConnected) {
                    return updateNetworkType(context, NetworkType.MOBILE);
                } else {
                    return updateNetworkType(context, NetworkType.NONE);
                }
            } else// 存在当前可用活动连接
            {
                // Example: if the active type is Wi-Fi with Wi-Fi connected and mobile not, the
                // result is WIFI. If the active network is mobile and Wi-Fi is down, the result is
                // MOBILE without checking isMobileConnected.
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI
                        || type == ConnectivityManager.TYPE_MOBILE) {
                    if (isWifiConnected) {
                        if (isMobileConnected) {
                            return updateNetworkType(context, NetworkType.FULL);
                        } else {
                            return updateNetworkType(context, NetworkType.WIFI);
                        }
                    } else {
                        return updateNetworkType(context, NetworkType.MOBILE);
                    }
                } else {
                    // Any other active type, such as Ethernet, is reported as FULL.
                    return updateNetworkType(context, NetworkType.FULL);
                }
            }
        }
        return null;
    }

    private static NetworkType updateNetworkType(Context context,
                                                 NetworkType type) {
        // Compares against the stored value, so repeated calls on an unchanged network send no
        // broadcast.
        if (!type.equals(currentNetworkType)) {
            currentNetworkType = type;
            // The intent carries no extras, so a receiver must call getNetworkType again to learn
            // the new value.
            context.sendBroadcast(new Intent(
                    "com.sunt.chinacity.network_state_changed"));// 发送广播通知网络状态变更
        }
        return type;
    }
}
