/*
 * Hosts the quote steps as fragments swapped in one container, starting on the birthday step. Each
 * step calls back through its listener interface, and each callback replaces the shown fragment
 * with a new instance of the target step. Because every step is rebuilt this way, earlier entries
 * survive only through the shared mdata object.
 */
package com.fenvinex.axa_mansard.quotes

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.produts.NewProductActivity
import com.fenvinex.axa_mansard.quotes.fragments.QuoteBirthdayFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteEmailFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuotePhoneFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteRecapFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteValidFragment
import com.fenvinex.axa_mansard.tools.CustomAppCompatActivity

class QuoteActivity : CustomAppCompatActivity(), QuoteBirthdayFragment.QuoteBirthdayListener, QuotePhoneFragment.QuotePhoneListener, QuoteEmailFragment.QuoteEmailListener, QuoteRecapFragment.QuoteRecapListener , QuoteValidFragment.QuoteValidListener{

    companion object {
        var quoteActivity : QuoteActivity? = null
    }

    /**
     * Finishes the camera and product screens through their static references, where set, then
     * starts a fresh camera screen so it is not stacked over the old ones.
     */
    override fun backToCamera() {
        CameraActivity.cameraActivity?.finish()
        NewProductActivity.productActivity?.finish()
        startActivity(Intent(this, CameraActivity::class.java))
        finish()
    }

    override fun backToProduct() {
        // Result 701 takes the product screen that asked for the quote to the product's detail.
        setResult(701)
        finish()
    }

    override fun goToQuoteNumber() {
        loadFragment(QuotePhoneFragment())
    }

    override fun backToBirthday() {
        loadFragment(QuoteBirthdayFragment())
    }

    override fun goToQuoteEmail() {
        loadFragment(QuoteEmailFragment())
    }

    override fun backToPhone() {
        loadFragment(QuotePhoneFragment())
    }

    override fun goToQuoteRecap() {
        loadFragment(QuoteRecapFragment())
    }

    override fun backToEmail() {
        loadFragment(QuoteEmailFragment())
    }

    override fun submitQuote() {
        loadFragment(QuoteValidFragment())
    }


        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)
        // This also runs on recreation, so a new birthday fragment replaces any restored step.
        loadFragment(QuoteBirthdayFragment())
    }



    /**
     * Super is not called, so this activity is not finished here; with CLEAR_TOP, an existing
     * camera screen in this task closes the activities above it, this one included.
     */
    override fun onBackPressed() {
        val i = Intent(applicationContext, CameraActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
    }

    private fun loadFragment(fragment: Fragment) {
        // No back stack entry is added, so the back button reaches only onBackPressed, and moving
        // between steps goes through the listener callbacks.
        supportFragmentManager.beginTransaction().replace(R.id.qFrameLayout, fragment).commit()
    }

}
