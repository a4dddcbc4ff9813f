/*
 * Shows a compressed preview of the chosen image, asks for a first and last name, then uploads the
 * image for age and gender analysis. onViewCreated compresses the image at mdata.currentImagePath,
 * points that shared path at the compressed copy, and only then wires the buttons. Submit checks
 * the names, stores them in mdata and starts a multipart POST. Its callback either shows an error
 * panel or picks a matching entry of mdata.matriceData before calling finishToScan. The isLoading
 * flag is shared by the callback and the three-step animation loop, which stops at its next step
 * once the flag is false.
 */
package com.fenvinex.axa_mansard.camera.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.result.Result
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.data.ACTION_TYPE
import com.fenvinex.axa_mansard.data.AnalysisResponse
import com.fenvinex.axa_mansard.data.Constants
import com.fenvinex.axa_mansard.data.StandardResponse
import com.fenvinex.axa_mansard.tools.Utils
import com.fenvinex.axa_mansard.tools.hide
import com.fenvinex.axa_mansard.tools.show

import kotlinx.android.synthetic.main.fragment_camera_preview.*

import java.io.File

class CameraPreviewFragment : Fragment() {

    private var mListener : CameraPreviewListener? = null
    /**
     * Set true on submit and false on each error path, in fillProduct and on detach; every
     * animation step checks it before redrawing and rescheduling.
     */
    private var isLoading = false
    /**
     * Holds the running upload so onDetach can cancel it.
     */
    private var uploadProcess : CancellableRequest? = null

    interface CameraPreviewListener {
        fun onGoBackFromPreview()
        fun finishToScan()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler is bound to the main looper here, so compression runs on the UI thread after
        // onViewCreated returns, and the buttons get listeners only after it finishes.
        Handler().post {
            if (mdata.action == ACTION_TYPE.CAMERA) {
                val imagePath = mdata.currentImagePath
                // Both !! throw if the fragment has no context or no image path was set.
                val compressedImage = Utils.compressImage(context!!, imagePath!!)

                mdata.currentImagePath = compressedImage
                // The original capture is no longer needed once compressed
                try {
                    File(imagePath).delete()
                } catch (e : Exception) {
                    Log.e("DELETE_FILE", e.message)
                }

                imgPreview?.setImageURI(Uri.fromFile(File(compressedImage)))
            } else if (mdata.action == ACTION_TYPE.PICK) {
                // Unlike the camera branch, the picked source file is kept; only the shared path
                // moves to the compressed copy.
                val imagePath = mdata.currentImagePath

                val compressedImage = Utils.compressImage(context!!, imagePath!!)
                mdata.currentImagePath = compressedImage

                imgPreview?.setImageURI(Uri.fromFile(File(mdata.currentImagePath)))
            }

            // For any other action the preview stays empty, but the buttons are still wired.
            handleClick()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CameraPreviewListener) {
            mListener = context
        } else {
            // The host activity must implement the listener, or attaching fails.
            throw Exception("You must implement CameraPreviewListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Leaving ends the upload and the loading animation.
        uploadProcess?.cancel()
        isLoading = false
    }

    private fun handleClick() {
        mrlBack?.setOnClickListener {
            mListener?.onGoBackFromPreview()
        }

        mrlTakeSelfie?.setOnClickListener {
            // Retaking a selfie uses the same callback as going back.
            mListener?.onGoBackFromPreview()
        }

        mrlSubmit?.setOnClickListener {
            val firstName = edtFirstName?.text?.toString()!!
            // Whitespace-only input such as "  " counts as missing. Only one error label is shown
            // at a time, because the other one is hidden.
            if (firstName.isEmpty() || firstName.isBlank()) {
                tvErrorFirstName?.text = getString(R.string.text_error_first_name)
                tvErrorFirstName?.show()
                tvErrorLastName?.hide()

                return@setOnClickListener
            }

            val lastName = edtLastName?.text?.toString()!!
            if (lastName.isEmpty() || lastName.isBlank()) {
                tvErrorLastName?.text = getString(R.string.text_error_last_name)
                tvErrorLastName?.show()
                tvErrorFirstName?.hide()

                return@setOnClickListener
            }

            tvErrorLastName?.hide()
            tvErrorFirstName?.hide()
            submitImage()
        }
    }

    private fun submitImage() {
        lytLoadingView?.show()
        rlvContent?.hide()
        isLoading = true

        // Names are stored trimmed, so " Ada " becomes "Ada", while the check above used the
        // untrimmed text.
        mdata.currentFirstName = edtFirstName?.text?.toString()?.trim()!!
        mdata.currentLastName = edtLastName?.text?.toString()?.trim()!!

        // Sends the current image as a multipart part named "file" under its own file name; the
        // response body reaches the callback as a string.
        uploadProcess = Fuel.upload("/age_gender_analysis", method = Method.POST)
            .add { FileDataPart(File(mdata.currentImagePath), "file", File(mdata.currentImagePath).name) }
            .responseString { _, _, result ->
                // A cancelled request may still answer with a failure; a detached fragment drops it.
                if (!isAdded) return@responseString

                when (result) {
                    is Result.Failure -> {
                        Log.e("Result error", result.getException().message)
                        imgError?.setImageDrawable(resources.getDrawable(R.drawable.ic_no_internet))
                        tvError?.text = getString(R.string.text_error_upload_image)

                        try {
                            File(mdata.currentImagePath).delete()
                            mdata.currentImagePath = ""
                        } catch (e : Exception) {

                        }
                        mdata.stResponse = null

                        rlvError?.show()
                        rlvContent?.hide()
                        lytLoadingView?.hide()

                        isLoading = false
                    }
                    is Result.Success -> {
                        val data = result.get()

                        val stResponse = Constants.gson.fromJson(data, StandardResponse::class.java)
                        mdata.stResponse = stResponse

                        Log.e("Result success", stResponse.toString())

                        // A body parsed with a code other than 200 is shown as "no face found",
                        // yet it stays stored in mdata.stResponse.
                        if (stResponse.code != 200) {
                            imgError?.setImageDrawable(resources.getDrawable(R.drawable.ic_no_face))
                            tvError?.text = getString(R.string.text_error_face_not_found)

                            rlvError?.show()
                            rlvContent?.hide()
                            lytLoadingView?.hide()

                            isLoading = false
                        } else {
                            // Serialising and re-parsing turns the untyped data field into an
                            // AnalysisResponse.
                            val analysisData = Constants.gson.fromJson(Constants.gson.toJson(stResponse.data), AnalysisResponse::class.java)
                            fillProduct(analysisData)
                        }
                    }
                }
            }

        // The loading animation starts 500 ms after the request and cycles 2 → 3 → 1 every 500 ms,
        // one full loop per 1.5 s, until loading ends.
        Handler().postDelayed({
            startAnimation2()
        }, 500)
    }

    private fun fillProduct(analysisResponse : AnalysisResponse) {
        // Only the first analysis is used; a null or empty list throws here.
        val analysis = analysisResponse.analysis!![0]
        mdata.currentMatrice = null
        // Every entry is tested and the last match wins. Age bounds are inclusive and gender is
        // compared without case, so age 30 "female" matches ageMin 25, ageMax 35, sex "FEMALE".
        // With no match, currentMatrice stays null.
        mdata.matriceData.forEach {
            if (analysis.age!! >= it.ageMin
                && analysis.age!! <= it.ageMax
                && analysis.gender?.toLowerCase() == it.sex.toLowerCase())
            {
                mdata.currentMatrice = it
                Log.e("Matrice result", it.toString())
            }
        }

        // This stops the animation loop, but the loading view is not hidden; the listener takes
        // over from here.
        isLoading = false
        mListener?.finishToScan()
    }

    /**
     * Each step gives every dot one of three drawables, rotates them by one position, and
     * schedules the next step 500 ms later.
     */
    private fun startAnimation1() {
        if (!isLoading) return
        loading1?.setBackgroundResource(R.drawable.ic_icon_loading_1)
        loading2?.setBackgroundResource(R.drawable.background_loading_2)
        loading3?.setBackgroundResource(R.drawable.ic_icon_loading_3)

        Handler().postDelayed({
            startAnimation2()
        }, 500)
    }

    private fun startAnimation2() {
        // The first step after submit; the guard also ends the loop if loading ended before the
        // 500 ms delay passed.
        if (!isLoading) return
        loading1?.setBackgroundResource(R.drawable.ic_icon_loading_3)
        loading2?.setBackgroundResource(R.drawable.ic_icon_loading_1)
        loading3?.setBackgroundResource(R.drawable.background_loading_2)

        Handler().postDelayed({
            startAnimation3()
        }, 500)
    }

    private fun startAnimation3() {
        // The last step of the loop, which hands back to step 1.
        if (!isLoading) return
        loading1?.setBackgroundResource(R.drawable.background_loading_2)
        loading2?.setBackgroundResource(R.drawable.ic_icon_loading_3)
        loading3?.setBackgroundResource(R.drawable.ic_icon_loading_1)

        Handler().postDelayed({
            startAnimation1()
        }, 500)
    }
}
