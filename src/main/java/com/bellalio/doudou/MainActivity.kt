/*
 * Hosts a single WebView that loads the app's web pages and sends main-frame load failures to
 * EmptyActivity. A failure stores the current URL in loadErrorUrl, swaps the view to about:blank
 * and starts EmptyActivity with request code 1. Its RESULT_OK comes back through onActivityResult,
 * which calls goBack to leave the blank page. The back key walks WebView history except on three
 * top-level pages, then falls into a two-press exit guard timed by exitTime and BACK_TIME.
 */
package com.bellalio.doudou

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private var mWebView: WebView? = null
    private var mInterface: JavaScriptInterface? = null
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private var exitTime: Long = 0
    /**
     * URL of the page whose main-frame load failed; an empty string means no failure has been
     * recorded.
     */
    private var loadErrorUrl = ""
    private val BACK_TIME = 2000
    private val PERMISSION_LIST = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mWebView = findViewById(R.id.webView)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mWebView!!.removeJavascriptInterface("searchBoxJavaBridge_")
        mWebView!!.removeJavascriptInterface("accessibility")
        mWebView!!.removeJavascriptInterface("accessibilityTraversal")
        mWebView!!.isDrawingCacheEnabled = true
        mWebView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                setTitle(title)
            }
        }
        mWebView!!.setWebViewClient(object : WebViewClient() {
            // Every link loads in this same WebView; returning true tells the WebView the load was
            // handled here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.e("loadurl", url)
                view.loadUrl(url)
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only sub-resource failures are ignored; a null request is treated as a
                // main-frame failure.
                if (request?.isForMainFrame == false) return
                //保存当前网页
                if ("about:blank" != view.url) {
                    // Skipping about:blank stops a later error on the blank page from overwriting
                    // the URL that really failed.
                    loadErrorUrl = view.url ?: ""
                }
                // 加载空白页
                view.loadUrl("about:blank")
                //跳转自定义页面
                val intent = Intent(this@MainActivity, EmptyActivity::class.java)
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(intent, 1)
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // Same flow as onReceivedError, applied to HTTP error responses for the main
                // frame.
                if (request?.isForMainFrame == false) return
                //保存当前网页
                if ("about:blank" != view.url) {
                    loadErrorUrl = view.url ?: ""
                }
                // 加载空白页
                view.loadUrl("about:blank")

                //跳转自定义页面
                val intent = Intent(this@MainActivity, EmptyActivity::class.java)
                startActivityForResult(intent, 1)
            }
        })
        mWebView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //适应内容大小
        mWebView!!.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.settings.setSupportZoom(true)
        mWebView!!.settings.setBuiltInZoomControls(true)
        mWebView!!.settings.useWideViewPort = true //适应屏幕
        mWebView!!.settings.loadWithOverviewMode = true
        mWebView!!.settings.setDomStorageEnabled(true)
        // The interface object gets the WebView and is exposed to page scripts under the name its
        // getInterface returns.
        mInterface = JavaScriptInterface(this@MainActivity, mWebView)
        mWebView!!.addJavascriptInterface(mInterface!!, mInterface!!.getInterface())

        load()
    }

    fun load() {
        runOnUiThread {
            // When the web preference isInit is true the root page loads, otherwise the popup
            // page; a missing key counts as false.
            val sp = getSharedPreferences("web", Context.MODE_PRIVATE)
            val url = if (sp.getBoolean("isInit", false)) {
                "http://app.example/?tgid=ge2009002"
            } else {
                "http://app.example/popup?tgid=ge2009002"
            }
            mWebView!!.loadUrl(url)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                // On the home, transthree and aboutus pages, back skips WebView history and goes
                // to the exit guard below.
                if (!(mWebView!!.url!!.startsWith("http://app.example/home?") || mWebView!!.url!!.startsWith("http://app.example/transthree?") || mWebView!!.url!!.startsWith("http://app.example/aboutus?"))
                ) {
                    mWebView!!.goBack() // goBack()表示返回WebView的上一页面
                    return true
                }
            }
        }
        // Two-press exit: a back press more than 2000 ms after the last toast shows the toast and
        // records the time. For example, presses at t and t+1500 ms send the second press to
        // super's default back handling. Non-back keys also reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK && (System.currentTimeMillis() - exitTime) > BACK_TIME) {
            Toast.makeText(this, "再按一次退出" + this.resources.getString(R.string.app_name), Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            // Child views are removed before destroy, and the field is set to null afterwards.
            mWebView!!.removeAllViews()
            mWebView!!.destroy()
            mWebView = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result only counts when it is RESULT_OK for request code 1. With a recorded failure
        // URL the WebView always goes back from about:blank. Otherwise it goes back only if
        // about:blank is still showing.
        if (resultCode == RESULT_OK && requestCode == 1) { //是否返回成功
            //判断加载的url是否为空
            if (!TextUtils.isEmpty(loadErrorUrl)) {
                //返回出错的网页
                mWebView!!.goBack()
            } else {
                //判断当前网页是否空白页，是的话，后退
                if ("about:blank" == mWebView!!.url) {
                    mWebView!!.goBack()
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
