/*
 * Runs a live camera preview with Fotoapparat once camera and storage permissions are granted, and
 * captures a photo both to a file and to a bitmap, which it stores in mdata. onViewCreated calls
 * checkPermission. Without the permissions it shows the permission overlay and disables the
 * controls; with them it builds the Fotoapparat instance and starts it. After that, onStart and
 * onStop start and stop the instance with the lifecycle. The permission button requests both
 * permissions under code 999, and a grant runs checkPermission again. The host activity must
 * implement CameraViewListener, and flashIsOn and isFrontCamera track the camera state for the two
 * toggles.
 */
package com.fenvinex.axa_mansard.camera.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaActionSound
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.data.Constants
import com.fenvinex.axa_mansard.tools.hide
import com.fenvinex.axa_mansard.tools.show

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.view.CameraView

import java.io.File

class CameraViewFragment() : Fragment() {
    /*
    **VARIABLE GLOBAL
     */

    // Listener
    private var mListener: CameraViewListener? = null

    interface CameraViewListener {
        fun goBackFromCameraView()
        fun takeImageFromGallery()
        fun finishToTakeImage()
    }

    /**
     * Null until the permissions are granted, so each use goes through ?. and does nothing before
     * then.
     */
    private var fotoApparat: Fotoapparat? = null
    private var flashIsOn = false
    /**
     * Starts true to match front(), the lens passed when checkPermission builds the instance.
     */
    private var isFrontCamera = true
    // One sound for every capture, released with the fragment.
    private var shutterSound: MediaActionSound? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkPermission()

        // HANDLER CLICK LISTENER
        handlerClickListener()
    }

    override fun onStart() {
        super.onStart()
        // Does nothing while permissions are missing, because the instance is only built in
        // checkPermission.
        fotoApparat?.start()
    }

    override fun onStop() {
        super.onStop()
        fotoApparat?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        shutterSound?.release()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CameraViewListener) {
            mListener = context
        } else {
            throw Exception("You must implement CameraViewListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 999) {
            // Index 0 and index 1 follow the order of the array sent by the permission button:
            // storage first, then camera. A grant of both runs checkPermission again, which hides
            // the overlay and builds the camera. Any denial only shows a toast and leaves the
            // overlay in place.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermission()
            } else {
                if (context != null) {
                    Toast.makeText(context, getString(R.string.text_doit_accorder_permission), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun checkPermission() {
        // Both permissions are required. Missing either one keeps the overlay and the black
        // background visible and leaves the four camera buttons disabled.
        if (ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // NOT PERMISSION
            requireView().findViewById<RelativeLayout>(R.id.rlvPermission)?.show()
            requireView().findViewById<View>(R.id.bgBlack)?.show()
            changeButtonState(false)
        } else {
            // HAVE PERMISSION
            requireView().findViewById<RelativeLayout>(R.id.rlvPermission)?.hide()
            requireView().findViewById<View>(R.id.bgBlack)?.hide()
            changeButtonState(true)

            // INIT CAMERA VIEW
            fotoApparat = Fotoapparat(
                this.context!!,
                requireView().findViewById<CameraView>(R.id.cameraView),
                lensPosition = front(),
                scaleType = ScaleType.CenterCrop,
                cameraErrorCallback = { error ->
                    Log.e("CAMERA VIEW", error.message)
                },
                logger = logcat()
            )
            // Starts the new instance here, because a grant can arrive while the fragment is
            // already started and onStart will not run again to start it.
            fotoApparat?.stop()
            fotoApparat?.start()
        }
    }

    /**
     * The close button is not in this list, so the user can leave the screen even without
     * permissions.
     */
    private fun changeButtonState(enable: Boolean) {
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlFlash)?.isEnabled = enable
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlGallery)?.isEnabled = enable
        requireView().findViewById<MaterialRippleLayout>(R.id.takeImage)?.isEnabled = enable
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlChangeCamera)?.isEnabled = enable
    }

    private fun handlerClickListener() {
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlClose)?.setOnClickListener {
            // CLOSE CAMERA VIEW
                mListener?.goBackFromCameraView()
        }

        requireView().findViewById<MaterialRippleLayout>(R.id.mrlFlash)?.setOnClickListener {
            changeFlashStatus()
        }

        requireView().findViewById<MaterialRippleLayout>(R.id.mrlGallery)?.setOnClickListener {
            mListener?.takeImageFromGallery()
        }

        requireView().findViewById<MaterialRippleLayout>(R.id.takeImage)?.setOnClickListener {
            takeImage()
        }

        requireView().findViewById<MaterialRippleLayout>(R.id.mrlChangeCamera)?.setOnClickListener {
            changeCamera()
        }

        requireView().findViewById<MaterialRippleLayout>(R.id.mrlGetPermission)?.setOnClickListener {
            // GET PERMISSION
            if (context != null) {
                // The code 999 is matched in onRequestPermissionsResult, and the order of this
                // array decides which grantResults index belongs to which permission.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), 999
                )
            }
        }
    }

    private fun takeImage() {
        // The shutter button stays disabled until the bitmap callback or a caught exception
        // enables it again, so taps made during a capture are ignored.
        requireView().findViewById<MaterialRippleLayout>(R.id.takeImage)?.isEnabled = false
        playShutterSound()

        // CHECK FILE STORAGE
        if (!Constants.pictureStorage.exists()) {
            Constants.pictureStorage.mkdir()
        }
        // Auto focus runs before the capture, and this one result feeds both the file save and the
        // bitmap conversion below.
        val photoResult = fotoApparat?.autoFocus()?.takePicture()
        // The millisecond timestamp in the name gives captures taken in different milliseconds
        // different files.
        val file = File(Constants.pictureStorage.absolutePath, "Capture_${System.currentTimeMillis()}.png")
        // The preview reads the saved file, so finishToTakeImage waits for both the save and the
        // bitmap, whichever comes last.
        var pending = 2

        // SAVE PHOTO
        try {
            photoResult?.saveToFile(file)?.whenAvailable {
                Log.e("SAVE IMAGE", "DONE")
                mdata.currentImagePath = file.absolutePath
                // pending starts at 2. Whichever callback runs second brings it to 0 and notifies
                // the host; the first one only brings it down to 1.
                if (--pending == 0) mListener?.finishToTakeImage()
            }
        } catch (e: Exception) {
            // A failure while saving enables the shutter again so the user can retry.
            requireView().findViewById<MaterialRippleLayout>(R.id.takeImage)?.isEnabled = true
        }

        // GET PHOTO BITMAP
        try {
            // Delivered later through the callback, when the view may be gone. The shutter is
            // re-enabled either way; the host is notified only of a non-null bitmap.
            photoResult?.toBitmap()?.whenAvailable { bitmapPhoto ->
                view?.findViewById<MaterialRippleLayout>(R.id.takeImage)?.isEnabled = true
                // A null bitmap leaves pending above 0, so finishToTakeImage is not called for
                // this capture.
                if (bitmapPhoto != null) {
                    Log.e("BITMAP", "AVAILABLE")
                    mdata.currentBitmapPhoto = bitmapPhoto
                    if (--pending == 0) mListener?.finishToTakeImage()
                }
            }
        } catch (e: Exception) {
            requireView().findViewById<MaterialRippleLayout>(R.id.takeImage)?.isEnabled = true
        }
    }

    private fun changeFlashStatus() {
        if (flashIsOn) {
            // Flash is set with updateConfiguration using off() or on(), and the icon changes to
            // match. flashIsOn then flips to the state just applied.
            fotoApparat?.updateConfiguration(CameraConfiguration(off()))
            requireView().findViewById<ImageView>(R.id.imgFlash)?.setImageResource(R.drawable.ic_flash_unactive)
        } else {
            fotoApparat?.updateConfiguration(CameraConfiguration(on()))
            requireView().findViewById<ImageView>(R.id.imgFlash)?.setImageResource(R.drawable.ic_flash_active)
        }
        flashIsOn = !flashIsOn
    }

    private fun changeCamera() {
        // isFrontCamera picks the opposite lens here and flips after the switch, so the next tap
        // goes back to the other lens.
        fotoApparat?.switchTo(
            lensPosition = if (isFrontCamera) back() else front(),
            cameraConfiguration = CameraConfiguration.default()
        )
        isFrontCamera = !isFrontCamera
    }

    private fun playShutterSound() {
        try {
            // The MediaActionSound is created on the first capture, reused after that and released
            // in onDestroy. Any failure only prints a stack trace, so the capture still goes
            // ahead.
            val sound = shutterSound ?: MediaActionSound().also { shutterSound = it }
            sound.play(MediaActionSound.SHUTTER_CLICK)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
