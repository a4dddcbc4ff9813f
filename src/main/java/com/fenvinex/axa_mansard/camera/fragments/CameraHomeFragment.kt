/*
 * Shows the first screen of the camera flow and hands control to the host activity when the user
 * taps either the ripple area or its text label. The host must implement CameraHomeListener.
 * onAttach checks this and stores the host, and onDetach clears it, so a click after detach calls
 * nothing. onViewCreated first enables both controls. Each click handler then disables both before
 * calling goToTakeImage, so a second tap cannot fire the callback again until the view is built
 * anew.
 */
package com.fenvinex.axa_mansard.camera.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R

class CameraHomeFragment() : Fragment() {
    /*
   **Variable global
    */

    // Listener
    private var mListener: CameraHomeListener? = null

    /**
     * Callback the host activity implements to open the camera screen.
     */
    interface CameraHomeListener {
        fun goToTakeImage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // DISABLE AND ENABLE CLICK ON TAKE IMAGE FOR SAFING AGAINST BUGGING
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlTakePicture)?.isEnabled = true
        // Both controls are enabled each time the view is built, so a rebuilt view is clickable
        // again even though an earlier click disabled them.
        requireView().findViewById<TextView>(R.id.tvTakePicture)?.isEnabled = true

        // HANDLER ON CLICK
        requireView().findViewById<MaterialRippleLayout>(R.id.mrlTakePicture)?.setOnClickListener {
            // GO TO CAMERA
            requireView().findViewById<MaterialRippleLayout>(R.id.mrlTakePicture)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTakePicture)?.isEnabled = false

            // GO TO CAMERA VIEW
            mListener?.goToTakeImage()
        }
        requireView().findViewById<TextView>(R.id.tvTakePicture)?.setOnClickListener {
            // GO TO CAMERA
            requireView().findViewById<MaterialRippleLayout>(R.id.mrlTakePicture)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTakePicture)?.isEnabled = false
            // GO TO CAMERA VIEW
            mListener?.goToTakeImage()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CameraHomeListener) {
            mListener = context
        } else {
            throw Exception("You must implement CameraHomeListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
