/*
 * Runs the same fragment-based product flow as NewProductActivity, but inside a toolbar screen
 * with a navigation drawer. Fragment callbacks swap screens in one container, and returning home
 * reloads the age-range fragment instead of leaving the activity. A quote is opened for result
 * with request code 700, and a 701 reply brings up the detail fragment. A static reference tracks
 * the live instance between onCreate and onDestroy.
 */
package com.fenvinex.axa_mansard.produts

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.fenvinex.axa_mansard.R
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.produts.fragments.ProductAgeRangeFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductDetailFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductResultFragment
import com.fenvinex.axa_mansard.quotes.QuoteActivity
import com.fenvinex.axa_mansard.tools.CustomAppCompatActivity

class ProductActivity : CustomAppCompatActivity(), ProductAgeRangeFragment.ResultAgeListener,
    ProductResultFragment.ProductResultListener, ProductDetailFragment.ProductDetailListener,
    NavigationView.OnNavigationItemSelectedListener {

    companion object {
        var productActivity: ProductActivity? = null
    }

    override fun takeSelfie() {
        setResult(601)
        onBackPressed()
    }

    override fun confirmGender() {
        loadFragment(ProductResultFragment())
    }

    override fun returnToHome() {
        loadFragment(ProductAgeRangeFragment())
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
        setContentView(R.layout.activity_product)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        productActivity = this

        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        // Locked closed, the drawer cannot be swiped open by the user.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        loadFragment(ProductAgeRangeFragment())

    }

    override fun onDestroy() {
        super.onDestroy()
        if (productActivity == this) productActivity = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result 701 for request 700 reloads the detail fragment; any other result leaves the
        // current screen as it is.
        if (requestCode == 700 && resultCode == 701) {
            loadFragment(ProductDetailFragment())
        }
    }

    override fun onBackPressed() {
        // Does not call super, so back never pops fragments or finishes here directly; it brings
        // CameraActivity forward, clearing activities above it if it is already in the task.
        val intent = Intent(applicationContext, CameraActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every item only closes the drawer; returning true marks the selection as handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Replaces without adding to the back stack, so each swap discards the previous fragment.
     */
    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.rFrameLayout, fragment)
            .commit()
    }
}
