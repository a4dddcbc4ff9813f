/*
 * Asks for the contact email, refilling the field from the shared mdata object. The trimmed value
 * is written back only after it matches Android's email pattern. A valid entry moves the host to
 * the recap step, while Back asks it for the phone step.
 */
package com.fenvinex.axa_mansard.quotes.fragments

import android.content.Context
import android.os.Bundle
import android.util.Patterns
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

class QuoteEmailFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mdata.currentEmail.isNotBlank()) {
            view.findViewById<EditText>(R.id.edtEmail)?.setText(mdata.currentEmail)
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlNext)?.setOnClickListener {
            // The !! throws if the field is missing.
            val email = view.findViewById<EditText>(R.id.edtEmail)?.text?.toString()?.trim()!!
            if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                view.findViewById<TextView>(R.id.tvErrorEmail)?.dismiss()
                mdata.currentEmail = email
                mListener?.goToQuoteRecap()
            } else {
                view.findViewById<TextView>(R.id.tvErrorEmail)?.text = getString(R.string.text_error_email)
                view.findViewById<TextView>(R.id.tvErrorEmail)?.show()
            }
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlBack)?.setOnClickListener {
            mListener?.backToPhone()
        }
    }

    private var mListener: QuoteEmailListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching throws unless the host implements the listener. The reference is cleared on
        // detach, so later clicks are ignored.
        if (context is QuoteEmailListener) {
            mListener = context
        } else {
            throw Exception("You must implement QuoteEmailListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    interface QuoteEmailListener {
        fun goToQuoteRecap()
        fun backToPhone()
    }
}
