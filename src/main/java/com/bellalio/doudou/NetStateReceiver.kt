/*
 * Watches connectivity broadcasts and opens EmptyActivity whenever NetUtil reports no usable
 * network. The companion registers one shared receiver on the application context for the system
 * connectivity action and a custom action. It keeps the last known state in networkAvailable for
 * isNetworkAvailable to read, and later unregisters the stored instance. Unregistering does
 * nothing until an instance exists in mBroadcastReceiver.
 */
package com.bellalio.doudou

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class NetStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Records the receiving instance so unRegisterNetworkStateReceiver targets it.
        mBroadcastReceiver = this
        // Action names are matched ignoring case; a null action matches neither and is ignored.
        val action = intent.action
        //匹配系统变化广播
        if (action.equals(ANDROID_NET_CHANGE_ACTION, ignoreCase = true) || action.equals(CUSTOM_ANDROID_NET_CHANGE_ACTION, ignoreCase = true)) {
            //如果无网
            if (!NetUtil.isNetworkAvailable(context)) {
                networkAvailable = false
                val emptyIntent = Intent(context, EmptyActivity::class.java)
                // NEW_TASK is needed because the receiver's context is not an activity.
                emptyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(emptyIntent)
            } else {
                networkAvailable = true
            }
        }
    }

    companion object {
        private const val ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
        private const val CUSTOM_ANDROID_NET_CHANGE_ACTION = "com.zqhy.app.core.net.conn.CONNECTIVITY_CHANGE"
        private var networkAvailable = true
        private var mBroadcastReceiver: BroadcastReceiver? = null

        /**
         * 设置是否有网络
         * @param networkAvailable 是否有网络
         */
        private fun setNetworkAvailable(networkAvailable: Boolean) {
            Companion.networkAvailable = networkAvailable
        }

        /**
         * 是否有网络
         * @return 是否有网络
         */
        val isNetworkAvailable: Boolean
            get() = networkAvailable


        /**
         * 创建管理类
         * @return NetStateReceiver
         */
        private val receiver: BroadcastReceiver
            get() {
                // Double-checked creation under the class lock, so concurrent first calls share
                // one instance.
                if (mBroadcastReceiver == null) {
                    synchronized(NetStateReceiver::class.java) {
                        if (mBroadcastReceiver == null) {
                            mBroadcastReceiver = NetStateReceiver()
                        }
                    }
                }
                return mBroadcastReceiver!!
            }

        /**
         * 注册网络状态广播
         * @param mContext
         */
        fun registerNetworkStateReceiver(mContext: Context) {
            val filter = IntentFilter()
            filter.addAction(CUSTOM_ANDROID_NET_CHANGE_ACTION)
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
            // Registering on the application context ties the receiver to the application rather
            // than to one activity.
            mContext.applicationContext.registerReceiver(receiver, filter)
        }

        /**
         * 注销网络状态广播
         * @param mContext 上下文
         */
        fun unRegisterNetworkStateReceiver(mContext: Context) {
            if (mBroadcastReceiver != null) {
                try {
                    // Errors such as unregistering a receiver that is not registered are
                    // swallowed.
                    mContext.applicationContext.unregisterReceiver(mBroadcastReceiver)
                } catch (e: Exception) {
                }
            }

        }

    }


}
