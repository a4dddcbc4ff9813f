/*
 * Hosts the camera flow in one container and swaps between a home, a capture and a preview
 * fragment in answer to their listener callbacks. A picture reaches the preview either from the
 * capture fragment or from the gallery. A gallery result is turned into a file path and stored in
 * mdata together with the PICK action before the preview fragment is loaded. From the preview,
 * finishToScan opens NewProductActivity with request code 600, and a result of 601 from it brings
 * back the capture fragment.
 */
package com.fenvinex.axa_mansard.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.camera.fragments.CameraHomeFragment
import com.fenvinex.axa_mansard.camera.fragments.CameraPreviewFragment
import com.fenvinex.axa_mansard.camera.fragments.CameraViewFragment
import com.fenvinex.axa_mansard.data.ACTION_TYPE
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.produts.NewProductActivity
import com.fenvinex.axa_mansard.tools.CustomAppCompatActivity
import com.fenvinex.axa_mansard.tools.Utils
import kotlinx.android.synthetic.main.notification_pop_up.view.*

class CameraActivity : CustomAppCompatActivity(), CameraHomeFragment.CameraHomeListener,
    CameraViewFragment.CameraViewListener, CameraPreviewFragment.CameraPreviewListener {


    companion object {
        /**
         * Set in onCreate, so it points at the most recently created instance until that one is
         * destroyed.
         */
        var cameraActivity: CameraActivity? = null
    }

    override fun goToTakeImage() {
        loadFragment(CameraViewFragment())
    }

    override fun goBackFromCameraView() {
        loadFragment(CameraHomeFragment())
    }

    override fun finishToTakeImage() {
        loadFragment(CameraPreviewFragment())
    }

    override fun takeImageFromGallery() {
        pickImageFromGallery()
    }

    override fun onGoBackFromPreview() {
        loadFragment(CameraViewFragment())
    }

    override fun finishToScan() {
        // 600 is the request code of the product scan screen
        startActivityForResult(Intent(this, NewProductActivity::class.java), 600)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        cameraActivity = this
        loadFragment(CameraHomeFragment())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is compared before clearing so that destroying an older instance does not
        // wipe a newer instance's reference.
        if (cameraActivity == this) cameraActivity = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancelled picker, leaves the current fragment in place.
        if (requestCode == ACTION_PICK && resultCode == Activity.RESULT_OK) {
            data?.data!!.let { selectedImage ->
                mdata.currentImagePath = Utils.getPathFromURI(contentResolver, selectedImage)
                // A null or empty path means the URI could not be resolved to a file path, so the
                // picker opens again with the error toast shown over it.
                if (mdata.currentImagePath.isNullOrEmpty()) {
                    pickImageFromGallery()
                    displayToastError(getString(R.string.text_error_pick_image))
                } else {
                    mdata.action = ACTION_TYPE.PICK
                    loadFragment(CameraPreviewFragment())
                }
            }
        }
        if (requestCode == 600) {
            // The scan screen answers 601 when the picture has to be taken again
            if (resultCode == 601) {
                loadFragment(CameraViewFragment())

            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    private fun loadFragment(fragment: Fragment) {
        // Using replace without addToBackStack keeps no fragment history, so a back press goes to
        // onBackPressed, which closes the activity.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment)
            .commit()
    }

    private fun pickImageFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_PICK)
    }


    private fun displayToastError(message: String) {
        var layout = LayoutInflater.from(applicationContext).inflate(R.layout.notification_pop_up, null)
        // The font is loaded from assets on every call, and a missing file makes createFromAsset
        // throw.
        val type = Typeface.createFromAsset(assets, "fonts/Questrial-Regular.ttf")
        layout.tvPopUpMessage.typeface = type
        layout.tvPopUpMessage.text = message
        val toast = Toast(applicationContext)
        toast.view = layout
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 10, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }
}

/**
 * Request code for the gallery chooser; it must differ from 600, the scan screen's code, so that
 * onActivityResult can tell the two results apart.
 */
var ACTION_PICK = 500
