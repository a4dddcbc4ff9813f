/*
 * Hosts the product flow as a series of fragments swapped into one container, starting at the
 * age-range screen. Each fragment calls back through its listener interface, and the activity
 * answers by replacing the fragment or opening another activity. A static reference to the live
 * instance is set in onCreate and cleared in onDestroy. Back presses reopen CameraActivity instead
 * of popping fragments.
 */
package com.fenvinex.axa_mansard.produts

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.produts.fragments.ProductAgeRangeFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductDetailFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductResultFragment
import com.fenvinex.axa_mansard.quotes.QuoteActivity
import com.fenvinex.axa_mansard.tools.CustomAppCompatActivity

class NewProductActivity : CustomAppCompatActivity(), ProductAgeRangeFragment.ResultAgeListener,
    ProductResultFragment.ProductResultListener, ProductDetailFragment.ProductDetailListener {
    companion object {
        var productActivity: NewProductActivity? = null
    }


    /**
     * Sets result 601, then runs the overridden back handler below, which starts CameraActivity
     * rather than finishing this activity.
     */
    override fun takeSelfie() {
        setResult(601)
        onBackPressed()

    }

    override fun confirmGender() {
        loadFragment(ProductResultFragment())
    }

    override fun returnToHome() {
        // Finishes any CameraActivity held in its static reference before starting a fresh one and
        // closing this screen.
        CameraActivity.cameraActivity?.finish()
        startActivity(Intent(this, CameraActivity::class.java))
        finish()
    }

    override fun showProductDetail() {
        loadFragment(ProductDetailFragment())
    }

    override fun requestQuote() {
        startActivityForResult(Intent(this, QuoteActivity::class.java), 700)
    }

    override fun returnToProductResult() {
        loadFragment(ProductResultFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_product)
        productActivity = this
        loadFragment(ProductAgeRangeFragment())

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only if it still points here, so destroying an older instance does
        // not wipe a newer one.
        if (productActivity == this) productActivity = null
    }

    override fun onBackPressed() {
        val intent = Intent(applicationContext, CameraActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.rFrameLayout, fragment)
            .commit()
    }
}
