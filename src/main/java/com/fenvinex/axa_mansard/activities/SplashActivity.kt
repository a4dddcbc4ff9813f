/*
 * Shows a splash layout for 2.5 seconds and then hands over to CameraActivity.
 */
package com.fenvinex.axa_mansard.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.tools.CustomAppCompatActivity
import com.fenvinex.axa_mansard.tools.hide
import com.fenvinex.axa_mansard.tools.show

class SplashActivity : CustomAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        displaySplash()
    }

    private fun displaySplash() {
        findViewById<RelativeLayout>(R.id.rlvContent)?.show()
        findViewById<RelativeLayout>(R.id.rlvPermission)?.hide()
        // Handler() binds to the Looper of the thread running onCreate, which is the main thread,
        // so the next screen starts on the UI thread. finish() removes the splash so that back
        // does not return to it.
        Handler().postDelayed({
            startActivity(Intent(this, CameraActivity::class.java))
            finish()
        }, 2500)
    }
}
