/*
 * Walks CameraActivity from its home fragment into the camera view and checks the permission
 * panel, the flash and lens toggles, the gallery chooser and a capture. Each test instance builds
 * and sets up its own activity. openCameraView grants both permissions first when asked to, and
 * click idles the main looper after each tap so fragment changes are committed before the next
 * assertion. fotoapparat reads the view fragment's private fotoApparat field, which is null while
 * permissions are missing and started once they are granted.
 */
package com.fenvinex.axa_mansard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.camera.fragments.CameraHomeFragment
import com.fenvinex.axa_mansard.camera.fragments.CameraPreviewFragment
import com.fenvinex.axa_mansard.camera.fragments.CameraViewFragment
import com.fenvinex.axa_mansard.data.Constants
import io.fotoapparat.Fotoapparat
import io.fotoapparat.selector.Flash
import io.fotoapparat.selector.LensPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh activity.
     */
    private val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()

    private fun shown() = camera.supportFragmentManager.findFragmentById(R.id.frameLayout)

    private fun click(id: Int) {
        tap(camera.findViewById(id))
        ShadowLooper.idleMainLooper()
    }

    private fun openCameraView(granted: Boolean) {
        if (granted) {
            shadowOf(camera.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        click(R.id.mrlTakePicture)
    }

    /**
     * Must be called while the camera view is shown, because get needs a CameraViewFragment
     * instance.
     */
    private fun fotoapparat() = CameraViewFragment::class.java.getDeclaredField("fotoApparat")
        .apply { isAccessible = true }.get(shown()) as Fotoapparat?

    private val controls = listOf(R.id.mrlFlash, R.id.mrlGallery, R.id.takeImage, R.id.mrlChangeCamera)

    @Test
    fun homeTapDisablesBothViewsAndOpensTheCameraView() {
        val take = camera.findViewById<View>(R.id.mrlTakePicture)
        val text = camera.findViewById<View>(R.id.tvTakePicture)
        tap(take)
        // The button and its label are both disabled on the tap itself, before the looper runs.
        assertFalse(take.isEnabled)
        assertFalse(text.isEnabled)
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is CameraViewFragment)
    }

    @Test
    fun withoutPermissionsThePanelAsksForBothAndAGrantStartsTheCamera() {
        openCameraView(granted = false)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.rlvPermission).visibility)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.bgBlack).visibility)
        // Every control stays disabled while the panel is up, and no camera object exists yet.
        controls.forEach { assertFalse(camera.findViewById<View>(it).isEnabled) }
        assertEquals(null, fotoapparat())

        click(R.id.mrlGetPermission)
        val request = shadowOf(camera).lastRequestedPermission
        // The request asks for storage first, then camera.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), request.requestedPermissions.toList())

        shadowOf(camera.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted = PackageManager.PERMISSION_GRANTED
        // Robolectric does not answer the request, so the test grants the permissions and calls
        // onRequestPermissionsResult with both entries granted.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(granted, granted))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, camera.findViewById<View>(R.id.rlvPermission).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.bgBlack).visibility)
        controls.forEach { assertTrue(camera.findViewById<View>(it).isEnabled) }
        assertTrue(fotoapparat()!!.isStarted)
    }

    @Test
    fun aRefusedPermissionShowsTheToast() {
        openCameraView(granted = false)
        click(R.id.mrlGetPermission)
        val request = shadowOf(camera).lastRequestedPermission
        // One denial out of two is enough to show the toast and keep the panel up.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        assertEquals(camera.getString(R.string.text_doit_accorder_permission), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.rlvPermission).visibility)
    }

    @Test
    fun flashAndLensToggleAndCloseGoesHome() {
        openCameraView(granted = true)
        val flash = camera.findViewById<ImageView>(R.id.imgFlash)
        click(R.id.mrlFlash)
        // Each flash tap flips the mode between On and Off and swaps the icon to match.
        assertEquals(Flash.On, fotoapparat()!!.configuration.flashMode)
        assertEquals(camera.getDrawable(R.drawable.ic_flash_active)!!.constantState, flash.drawable.constantState)
        click(R.id.mrlFlash)
        assertEquals(Flash.Off, fotoapparat()!!.configuration.flashMode)
        assertEquals(camera.getDrawable(R.drawable.ic_flash_unactive)!!.constantState, flash.drawable.constantState)

        // The lens starts at the front, and each change-camera tap swaps sides.
        assertEquals(LensPosition.Front, fotoapparat()!!.lensPosition)
        click(R.id.mrlChangeCamera)
        assertEquals(LensPosition.Back, fotoapparat()!!.lensPosition)
        click(R.id.mrlChangeCamera)
        assertEquals(LensPosition.Front, fotoapparat()!!.lensPosition)

        click(R.id.mrlClose)
        assertTrue(shown() is CameraHomeFragment)
    }

    @Test
    fun galleryOpensTheChooserForAPickedImage() {
        openCameraView(granted = true)
        click(R.id.mrlGallery)
        val started = shadowOf(camera).nextStartedActivityForResult
        // The gallery button starts a chooser for result with request code 500, wrapping a pick
        // intent for any image type.
        assertEquals(500, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val pick = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
    }

    @Test
    fun takingAPictureSavesTheSceneAndOpensThePreview() {
        val scene = pictureFile(40, 30)
        // Points Fotoapparat.SCENE at a 40 by 30 picture file; the capture below is checked
        // against that width and colour.
        System.setProperty(Fotoapparat.SCENE, scene.path)
        openCameraView(granted = true)

        tap(camera.findViewById(R.id.takeImage))
        // The take button is already disabled before the looper runs.
        assertFalse(camera.findViewById<View>(R.id.takeImage).isEnabled)
        // single fails unless exactly one Capture_<digits>.png file is in the storage folder.
        val capture = Constants.pictureStorage.listFiles()!!.single { it.name.matches(Regex("Capture_\\d+\\.png")) }
        val saved = BitmapFactory.decodeFile(capture.path)
        assertEquals(40, saved.width)
        // Pixel (20, 15) is the middle of the 40 by 30 scene.
        assertEquals(Color.RED, saved.getPixel(20, 15))

        ShadowLooper.idleMainLooper()
        assertNotNull(mdata.currentBitmapPhoto)
        assertTrue(shown() is CameraPreviewFragment)
        // the preview keeps only its compressed copy of a capture
        assertFalse(capture.exists())
        assertTrue(File(mdata.currentImagePath!!).exists())
        System.clearProperty(Fotoapparat.SCENE)
    }
}
