/*
 * Lists the products of mdata.currentMatrice in a vertical RecyclerView. Picking one stores it in
 * mdata.currentProduct, which ProductDetailFragment reads, then asks the host to show the detail
 * screen. The return button asks the host to go home. The host must implement
 * ProductResultListener, or onAttach throws.
 */
package com.fenvinex.axa_mansard.produts.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.data.Product
import com.fenvinex.axa_mansard.mdata
import com.fenvinex.axa_mansard.produts.adapter.ProductListAdapter

class ProductResultFragment : Fragment() {

    private var mListener: ProductResultListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! and products!! throw if the fragment has no context or if the current matrice
        // or its product list is null.
        val listAdapter = ProductListAdapter(context!!, mdata.currentMatrice?.products!!)
        view.findViewById<RecyclerView>(R.id.rcvProduct)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ProductResultFragment.context)
            adapter = listAdapter
        }

        listAdapter.setOnProductClickListenr(object : ProductListAdapter.ProductClickListener {
            override fun onClick(product: Product) {
                // The product must be stored before showProductDetail is called, because the
                // detail screen reads it from mdata when its view is created.
                mdata.currentProduct = product
                mListener?.showProductDetail()
            }
        })

        view.findViewById<MaterialRippleLayout>(R.id.mrlReturn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.returnToHome()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ProductResultListener, otherwise attaching throws.
        if (context is ProductResultListener) {
            mListener = context
        } else {
            throw Exception("You must implement ProductResultListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks arriving after detach are ignored by the safe calls.
        mListener = null
    }

    interface ProductResultListener {
        fun returnToHome()
        fun showProductDetail()
    }
}
