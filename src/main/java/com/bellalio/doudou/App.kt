/*
 * Tracks every live activity in a shared list, adding each one when it is created and removing it
 * when it is destroyed. It also keeps a network-state receiver registered from onCreate until
 * onTerminate. The list sits in the companion object, so any code can read it through
 * getActivityList without an App instance.
 */
package com.bellalio.doudou

import android.app.Activity
import android.app.Application
import android.os.Bundle

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        //记录打开的页面
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Insertion follows creation order, so the list runs from the oldest open page to
                // the newest.
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        //注册网络状态广播
        NetStateReceiver.registerNetworkStateReceiver(this)
    }

    override fun onTerminate() {
        NetStateReceiver.unRegisterNetworkStateReceiver(this)
        super.onTerminate()
    }

    companion object {
        private val activityList = ArrayList<Activity>()

        /**
         * 打开的页面
         * @return 页面列表
         */
        fun getActivityList(): List<Activity> = activityList
    }
}
