/*
 * Builds SplashActivity and checks three things: it shows its content without the permission
 * panel, it fills matriceData with eight distinct rows, and after 2500 ms of main-looper time it
 * starts CameraActivity and finishes.
 */
package com.fenvinex.axa_mansard

import android.view.View
import com.fenvinex.axa_mansard.activities.SplashActivity
import com.fenvinex.axa_mansard.camera.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashShowsItsContentThenOpensTheCameraAfter2500Ms() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.rlvContent).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.rlvPermission).visibility)
        assertEquals(8, mdata.matriceData.distinct().size)

        // Splitting the wait into 2000 ms and then 500 ms shows that the camera starts once the
        // full 2500 ms have passed, and not earlier.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(CameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
