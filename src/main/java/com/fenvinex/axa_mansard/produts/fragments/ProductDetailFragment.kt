/*
 * Shows the product stored in mdata.currentProduct: its name, an optional image and up to two
 * optional description strings. Each resource id is skipped when it is 0 (or null, for the
 * descriptions), so the layout default stays in place. If no current product is set, only the
 * buttons are wired. Return and request-quote clicks go to the host through ProductDetailListener,
 * which onAttach requires the host to implement.
 */
package com.fenvinex.axa_mansard.produts.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.mdata

class ProductDetailFragment : Fragment() {

    private var mListener: ProductDetailListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mdata.currentProduct?.let {
            view.findViewById<TextView>(R.id.tvProductName)?.apply {
                text = it.name
            }

            // An image id of 0 stands for no image, so setImageResource only receives nonzero ids.
            if (it.image != 0) {
                view.findViewById<ImageView>(R.id.imgProductImage)?.apply {
                    setImageResource(mdata.currentProduct?.image!!)
                }
            }

            if (it.descriptionFirst != null && it.descriptionFirst != 0) {
                view.findViewById<TextView>(R.id.tvProductDescription1)?.apply {
                    // Resolves the string resource through the fragment's context; the id is read
                    // again from mdata rather than from the let parameter, so it relies on
                    // currentProduct not changing in between.
                    text = this@ProductDetailFragment.context?.resources?.getString(mdata.currentProduct?.descriptionFirst!!)
                }
            }

            if (it.descriptionSecond != null && it.descriptionSecond != 0) {
                view.findViewById<TextView>(R.id.tvProductDescription2)?.apply {
                    // Same lookup as the first description, guarded by the null and 0 check above.
                    text = this@ProductDetailFragment.context?.resources?.getString(mdata.currentProduct?.descriptionSecond!!)
                }
            }
        }

        view.findViewById<MaterialRippleLayout>(R.id.mrlReturn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.returnToProductResult()
            }
        })

        view.findViewById<MaterialRippleLayout>(R.id.mrlRequestQuote)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.requestQuote()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ProductDetailListener, otherwise attaching throws.
        if (context is ProductDetailListener) {
            mListener = context
        } else {
            throw Exception("You must implement ProductDetailListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks arriving after detach are ignored by the safe calls.
        mListener = null
    }

    interface ProductDetailListener {
        fun returnToProductResult()
        fun requestQuote()
    }
}
