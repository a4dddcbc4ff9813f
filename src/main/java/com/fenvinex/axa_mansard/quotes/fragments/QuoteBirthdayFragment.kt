/*
 * Collects the birth date through a date picker and stores it as day/month/year text in the shared
 * mdata object, which also refills the label when the step is shown again. Next advances only once
 * the label no longer shows its placeholder, and Back asks the host for the product screen. The
 * host must implement QuoteBirthdayListener.
 */
package com.fenvinex.axa_mansard.quotes.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.tools.dismiss
import com.fenvinex.axa_mansard.tools.show
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

class QuoteBirthdayFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so picking 5 March 2020 arrives as monthOfYear 2 and
        // is stored as "5/3/2020".
        mdata.currentBirthDay = "$dayOfMonth/${monthOfYear + 1}/$year"
        requireView().findViewById<TextView>(R.id.tvDate)?.text = mdata.currentBirthDay
        requireView().findViewById<TextView>(R.id.tvDate)?.setTextColor(context?.resources?.getColor(R.color.colorEditTextQuote)!!)
        requireView().findViewById<TextView>(R.id.tvErrorBirthDay)?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mdata.currentBirthDay.isNotBlank()) {
            view.findViewById<TextView>(R.id.tvDate)?.text = mdata.currentBirthDay
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlNext)?.setOnClickListener {
            // The check reads the label, not mdata, so a date restored from mdata or picked in the
            // dialog passes; only the placeholder text fails.
            if ( view.findViewById<TextView>(R.id.tvDate)?.text?.toString() == "MM/DD/YYYY") {
                view.findViewById<TextView>(R.id.tvErrorBirthDay)?.text = getString(R.string.text_erro_birthday_date)
                view.findViewById<TextView>(R.id.tvErrorBirthDay)?.show()
            } else {
                view.findViewById<TextView>(R.id.tvErrorBirthDay)?.dismiss()
                mListener?.goToQuoteNumber()
            }
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlBack)?.setOnClickListener {
            mListener?.backToProduct()
        }
        view.findViewById<MaterialRippleLayout>(R.id.mrlDate)?.setOnClickListener {
            // The picker opens on today, and setMaxDate blocks any later day, so a future birth
            // date cannot be chosen.
            val now = Calendar.getInstance()
            val dpd = DatePickerDialog.newInstance(
                this,
                now[Calendar.YEAR],
                now[Calendar.MONTH],
                now[Calendar.DAY_OF_MONTH]
            )
            dpd.setMaxDate(Calendar.getInstance())
            // The dialog goes on the host activity's framework fragment manager, and the !! throws
            // if the fragment is no longer attached.
            dpd.show(activity?.fragmentManager!!, "Datepickerdialog")
        }
    }


    private var mListener: QuoteBirthdayListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching throws unless the host implements the listener; onDetach clears it, so clicks
        // after detaching do nothing through the safe calls.
        if (context is QuoteBirthdayListener) {
            mListener = context
        } else {
            throw Exception("You must implement QuoteBirthdayListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface QuoteBirthdayListener {
        fun goToQuoteNumber()
        fun backToProduct()
    }
}
