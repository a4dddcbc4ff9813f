/*
 * Runs the phone step of a quote flow: it prefills the field from the shared mdata store, and on
 * Next either stores the trimmed number and asks the host for the email step, or shows an error
 * label when the entry is blank. The host activity must implement QuotePhoneListener, and it is
 * held from onAttach to onDetach.
 */
package com.fenvinex.axa_mansard.quotes.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.tools.dismiss
import com.fenvinex.axa_mansard.tools.show

class QuotePhoneFragment : Fragment() {

    private var mListener: QuotePhoneListener? = null

    interface QuotePhoneListener {
        fun backToBirthday()
        fun goToQuoteEmail()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mdata.currentPhone.isNotEmpty() && !mdata.currentPhone.isBlank()) {
            view.findViewById<EditText>(R.id.edtPhone)?.setText(mdata.currentPhone)
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlNext)?.setOnClickListener {
            // Trimming first stores "  080 " as "080" and makes an entry of only spaces fail the
            // check below.
            val phone = view.findViewById<EditText>(R.id.edtPhone).text.toString().trim()
            if (phone.isNotEmpty() && !phone.isBlank()) {
                // Clears any message an earlier failed attempt left on the error label.
                view.findViewById<TextView>(R.id.tvErrorPhone)?.dismiss()
                mdata.currentPhone = phone
                mListener?.goToQuoteEmail()
            }else {
                view.findViewById<TextView>(R.id.tvErrorPhone)?.text = getString(R.string.text_error_phone)
                view.findViewById<TextView>(R.id.tvErrorPhone)?.show()
            }
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlBack)?.setOnClickListener {
            mListener?.backToBirthday()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the interface throws at once, so a missing callback shows
        // up on attach rather than as a click that does nothing.
        mListener = if (context is QuotePhoneListener) {
            context
        } else {
            throw Exception("You must implement QuotePhoneListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference here turns any later click into a no-op through the safe
        // calls.
        mListener = null
    }
}
