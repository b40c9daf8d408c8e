/*
 * Shows a no-network screen that MainActivity opens for a result with request code 1. Once NetUtil
 * reports a connection, the refresh view or the back key returns RESULT_OK with an empty Intent,
 * so the caller can step its WebView back from the blank page.
 */
package com.bellalio.doudou

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class EmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        findViewById<View>(R.id.tv_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //判断网络状态
                if (!NetUtil.isNetworkConnected(this@EmptyActivity)) {
                    Toast.makeText(this@EmptyActivity, "请连接网络", Toast.LENGTH_SHORT).show()
                } else {
                    //有网络的时候，返回上一页面
                    setResult(RESULT_OK, Intent()) //RESULT_OK为Activity系统常量，状态码为-1
                    finish()
                }
            }
        })
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is handled here; every other key keeps the default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        if (!NetUtil.isNetworkConnected(this)) {
            //退出程序
            for (activity in App.getActivityList()) {
                activity.finish()
            }
            // Without a connection, back finishes every activity in App's list and then ends the
            // process.
            System.exit(0)
        } else {
            //直接调转页面
            setResult(RESULT_OK, Intent())
            finish()
        }
        return true
    }
}
