/*
 * Binds Product entries into item_product rows of a RecyclerView, showing each name, icon and
 * image. Taps on a row's ripple layout are passed to a listener registered through
 * setOnProductClickListenr.
 */
package com.fenvinex.axa_mansard.produts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.data.Product

class ProductListAdapter(
    private var context: Context,
    private var productList: MutableList<Product> = arrayListOf()
) : RecyclerView.Adapter<ProductListAdapter.Holder>() {
    /**
     * Null until registered; taps before that do nothing.
     */
    private var mProductClickListener: ProductClickListener? = null

    interface ProductClickListener {
        fun onClick(product: Product)
    }

    fun setOnProductClickListenr(mProductClickListener: ProductClickListener) {
        this.mProductClickListener = mProductClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))
    }

    // Shows at most two products
    override fun getItemCount(): Int = minOf(2, productList.size)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Position is always below the capped count, so with five products only indices 0 and 1
        // are bound.
        val product = productList[position]
        holder.itemView.findViewById<TextView>(R.id.tvProductName)?.apply {
            this.text = product.name
        }

        // A zero resource id means no icon, so setImageResource is skipped for it.
        product.icon.takeIf { it != 0 }?.apply {
            holder.itemView.findViewById<ImageView>(R.id.imgProductIcon)?.apply {
                this.setImageResource(product.icon)
            }
        }

        product.image.takeIf { it != 0 }?.apply {
            holder.itemView.findViewById<ImageView>(R.id.imgProductImage)?.apply {
                this.setImageResource(product.image)
            }
        }

        holder.itemView.findViewById<MaterialRippleLayout>(R.id.mrlProduct)?.apply {
            // The listener field is read at tap time, so a listener registered after binding still
            // receives this row's product.
            this.setOnClickListener {
                mProductClickListener?.run {
                    this.onClick(product)
                }
            }
        }
    }


    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
