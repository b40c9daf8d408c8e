/*
 * Object the page reaches as "android": its setInit saves the first-run flag in the "web"
 * preferences, then asks MainActivity to load so the home page follows.
 */
package com.bellalio.doudou

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

class JavaScriptInterface(private val activity: MainActivity, webView: WebView?) {

    /**
     * 网页中调用的对象名
     */
    fun getInterface(): String = "android"

    /**
     * 首次启动页完成后由网页调用：记录已初始化，加载首页
     */
    @JavascriptInterface
    fun setInit() {
        activity.getSharedPreferences("web", Context.MODE_PRIVATE).edit().putBoolean("isInit", true).apply()
        activity.load()
    }
}
