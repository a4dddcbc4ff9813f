/*
 * Shows a read-only summary of the quote data that earlier steps stored in mdata, with the photo
 * loaded from the saved image file, and only allows submission once a policy checkbox is ticked.
 * Validate calls submitQuote on the host only when the box is ticked and otherwise shows a toast,
 * while Back asks for the email step. The host must implement QuoteRecapListener, which is held
 * from onAttach to onDetach.
 */
package com.fenvinex.axa_mansard.quotes.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.mikhaellopez.circularimageview.CircularImageView
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata

import java.io.File

class QuoteRecapFragment : Fragment() {

    private var mListener: QuoteRecapListener? = null

    interface QuoteRecapListener {
        fun backToEmail()
        fun submitQuote()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_recap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The checkbox label is parsed as HTML, and the link movement method on the next line
        // makes links inside it respond to taps.
        view.findViewById<CheckBox>(R.id.checkBox)?.text = Html.fromHtml(getString(R.string.text_agree_politic))
        view.findViewById<CheckBox>(R.id.checkBox)?.movementMethod = LinkMovementMethod.getInstance()

        // First and last names are joined with one space, so "Ada" and "Obi" show as "Ada Obi".
        view.findViewById<TextView>(R.id.tvName)?.text = mdata.currentFirstName+" "+mdata.currentLastName
        view.findViewById<TextView>(R.id.tvBirthday)?.text = mdata.currentBirthDay
        view.findViewById<TextView>(R.id.tvPhone)?.text = mdata.currentPhone
        view.findViewById<TextView>(R.id.tvEmail)?.text = mdata.currentEmail
        view.findViewById<CircularImageView>(R.id.imgPicture)?.setImageURI(Uri.fromFile(File(mdata.currentImagePath)))

        view.findViewById<MaterialRippleLayout>(R.id.mrlValidateRequest)?.setOnClickListener {
            // The box is read when the button is tapped, not when the view is created, so ticking
            // it after the screen opens is enough to submit.
            if (view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                mListener?.submitQuote()
            }else {
                Toast.makeText(context, getString(R.string.text_agree_policies), Toast.LENGTH_LONG).show()
            }
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlBack)?.setOnClickListener {
            mListener?.backToEmail()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = if (context is QuoteRecapListener) {
            context
        } else {
            throw Exception("You must implement QuoteRecapListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
