/*
 * Both checks read the active network from ConnectivityManager and return false when there is
 * none. Connected means data can pass now, while available only means a connection is possible.
 */
package com.bellalio.doudou

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetUtil {

    private fun activeNetwork(context: Context): NetworkInfo? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo
    }

    /**
     * 网络是否已连接
     */
    fun isNetworkConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    /**
     * 网络是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean = activeNetwork(context)?.isAvailable == true
}
