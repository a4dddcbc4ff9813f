/*
 * Shows a screen whose only action is Back. As soon as its view is created, it resets the quote
 * fields in mdata and deletes the captured photo file, so any later pass through the steps starts
 * empty. Back asks the host, which must implement QuoteValidListener, to return to the camera
 * step.
 */
package com.fenvinex.axa_mansard.quotes.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata

import java.io.File

class QuoteValidFragment : Fragment() {

    private var mListener: QuoteValidListener? = null

    interface QuoteValidListener {
        fun backToCamera()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_valid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mdata.currentEmail = ""
        mdata.currentLastName = ""
        mdata.currentFirstName = ""
        mdata.currentPhone = ""
        mdata.currentBirthDay = ""
        try {
            // If delete throws, the empty catch swallows it and currentImagePath keeps its old
            // value, but a false return from delete still clears the path.
            File(mdata.currentImagePath).delete()
            mdata.currentImagePath = ""
        }catch (e: Exception) {

        }

        view.findViewById<MaterialRippleLayout>(R.id.mrlBack)?.setOnClickListener {
            mListener?.backToCamera()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = if (context is QuoteValidListener) {
            context
        } else {
            throw Exception("You must implement QuoteValidFragment")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
