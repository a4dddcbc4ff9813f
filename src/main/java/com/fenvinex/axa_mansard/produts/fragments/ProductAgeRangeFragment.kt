/*
 * Shows the age-range result after a selfie analysis. It reads the shared mdata state (analysis
 * response, first name, current matrice and image path) once when the view is created, and fills
 * the layout from it. When no matrice is set, it shows the teenager panel and hides gender
 * confirmation. Otherwise it shows the age bracket and a gender icon. Button clicks go to the host
 * activity through ResultAgeListener, which onAttach requires the host to implement.
 */
package com.fenvinex.axa_mansard.produts.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.data.AnalysisResponse
import com.fenvinex.axa_mansard.data.Constants
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.tools.hide
import com.fenvinex.axa_mansard.tools.show
import java.io.File

class ProductAgeRangeFragment : Fragment() {

    private var mListener: ResultAgeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_age, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Serializes the untyped response data back to JSON and parses it as AnalysisResponse,
        // turning whatever type the shared response holds into the typed class.
        val resultData = Constants.gson.fromJson(Constants.gson.toJson(mdata.stResponse?.data), AnalysisResponse::class.java)
        // Only the first analysis entry is used; the !! throws if analysis is null, and indexing
        // throws if the list is empty.
        val faceInfo = resultData.analysis!![0]

        view.findViewById<TextView>(R.id.tvName)?.apply {
            text = "Hi, ${mdata.currentFirstName}!"
        }

        // A null matrice selects the teenager layout, and gender confirmation is hidden so the
        // only action offered is retaking the selfie.
        if (mdata.currentMatrice == null) {
            view.findViewById<RelativeLayout>(R.id.rlvNotTeenager)?.hide()
            view.findViewById<RelativeLayout>(R.id.rlvTeenager)?.show()
            view.findViewById<MaterialRippleLayout>(R.id.mrlConfirmGender)?.hide()
            view.findViewById<TextView>(R.id.tvTakeSelfie)?.text = getString(R.string.take_a_new_selfie)
        } else {
            view.findViewById<RelativeLayout>(R.id.rlvNotTeenager)?.show()
            view.findViewById<RelativeLayout>(R.id.rlvTeenager)?.hide()
            view.findViewById<MaterialRippleLayout>(R.id.mrlConfirmGender)?.show()
            view.findViewById<TextView>(R.id.tvTakeSelfie)?.text = getString(R.string.text_take_the_selfie)
            // An open-ended range has Int.MAX_VALUE as its upper bound
            if (mdata.currentMatrice?.ageMax == Int.MAX_VALUE) {
                view.findViewById<TextView>(R.id.tvBetween)?.text = getString(R.string.text_you_are_above)
                // Shows one below ageMin after the "above" text, so a matrice with ageMin 60 is
                // shown as 59.
                view.findViewById<TextView>(R.id.tvAgeRange)?.text = "${mdata.currentMatrice?.ageMin!! -1}"
            } else {
                view.findViewById<TextView>(R.id.tvBetween)?.text = getString(R.string.text_between)
                view.findViewById<TextView>(R.id.tvAgeRange)?.text = "${mdata.currentMatrice?.ageMin} - ${mdata.currentMatrice?.ageMax}"
            }
            // The gender match ignores case; null or any other value leaves the image view with
            // its layout default.
            when (faceInfo.gender?.lowercase()) {
                "male" -> {
                    view.findViewById<ImageView>(R.id.imgGender)?.setImageResource(R.drawable.ic_male)
                }
                "female" -> {
                    view.findViewById<ImageView>(R.id.imgGender)?.setImageResource(R.drawable.ic_female)
                }
            }
        }

        view.findViewById<ImageView>(R.id.imgPreview)?.apply {
            // The preview is loaded from the file at the shared image path, which the take-selfie
            // button below deletes and clears.
            setImageURI(Uri.fromFile(File(mdata.currentImagePath)))
        }

        view.findViewById<MaterialRippleLayout>(R.id.mrlTakeSelfie)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Deletes the current selfie file and clears the shared path before asking the
                    // host for a new selfie; any exception from deletion is swallowed, so the
                    // listener is still called.
                    File(mdata.currentImagePath).delete()
                    mdata.currentImagePath = ""
                } catch (_: Exception) { }
                mListener?.takeSelfie()
            }
        })

        view.findViewById<MaterialRippleLayout>(R.id.mrlConfirmGender)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.confirmGender()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ResultAgeListener, otherwise attaching throws.
        if (context is ResultAgeListener) {
            mListener = context
        } else {
            throw Exception("You must implement ResultAgeListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener turns clicks after detach into no-ops through the safe calls.
        mListener = null
    }

    interface ResultAgeListener {
        fun takeSelfie()
        fun confirmGender()
    }
}
