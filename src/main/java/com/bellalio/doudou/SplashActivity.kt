/*
 * Shows the splash layout for about one second, then starts MainActivity and finishes.
 */
package com.bellalio.doudou

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    var count = 1
    var mHandler: Handler = Handler()
    private val mRunnable: Runnable by lazy {
        object : Runnable {
            /**
             * With count starting at 1, the immediate first run lowers it to 0 and reposts after
             * 1000 ms. The second run lowers it to -1, resets it to 1 and navigates.
             */
            override fun run() {
                //            每隔1s循环执行run方法
                count--
                if (count < 0) {
                    count = 1
                    mHandler.removeCallbacks(this)
                    //跳转
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                } else {
                    mHandler.postDelayed(this, 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mHandler.post(mRunnable)
    }

    override fun onDestroy() {
        // Removing pending callbacks stops a delayed run from starting MainActivity after this
        // activity is gone.
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }
}
