/*
 * Opens the product screens with mdata already set as an analysis would leave it. It checks the
 * age-range step, the product list, the product detail, the quote request and each way back to the
 * camera. analysed fills in the response, the matched row, the first name and the picture path.
 * Each test then builds its activity with open, taps through it with tapOn, and reads the fragment
 * in rFrameLayout with shown. Each test instance makes its own small picture file, which some
 * steps delete.
 */
package com.fenvinex.axa_mansard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.data.AnalysisResponse
import com.fenvinex.axa_mansard.data.FaceInfo
import com.fenvinex.axa_mansard.data.Product
import com.fenvinex.axa_mansard.data.StandardResponse
import com.fenvinex.axa_mansard.produts.NewProductActivity
import com.fenvinex.axa_mansard.produts.ProductActivity
import com.fenvinex.axa_mansard.produts.fragments.ProductAgeRangeFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductDetailFragment
import com.fenvinex.axa_mansard.produts.fragments.ProductResultFragment
import com.fenvinex.axa_mansard.quotes.QuoteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProductTest {

    private val picture = pictureFile(8, 8)

    /** mdata as the analysis leaves it for a face of this age and gender. */
    private fun analysed(age: Int, gender: String) {
        // The face carries the age as a float and the gender as given.
        mdata.stResponse = StandardResponse(200, data = AnalysisResponse(listOf(FaceInfo(age.toFloat(), gender = gender))))
        // Takes the last row whose range holds the age and whose sex equals the gender ignoring
        // case, or null if none does. For example, 30 and female give the 26 to 35 row, while 15
        // and female give none.
        mdata.currentMatrice = mdata.matriceData.lastOrNull { age in it.ageMin..it.ageMax && it.sex.equals(gender, true) }
        mdata.currentFirstName = "Ada"
        mdata.currentImagePath = picture.path
    }

    private fun <T : Activity> open(type: Class<T>) = Robolectric.buildActivity(type).setup().get()

    private fun Activity.view(id: Int) = findViewById<View>(id)

    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()

    private fun Activity.tapOn(id: Int) {
        tap(view(id))
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.shown() = (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.rFrameLayout)

    /**
     * Compares constant states, which drawables from the same resource share.
     */
    private fun Activity.shows(image: Int, id: Int) =
        assertEquals(getDrawable(image)!!.constantState, (view(id) as ImageView).drawable.constantState)

    private fun Activity.wentBackToTheCamera() {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP must be set, which makes Android bring an existing camera screen
        // forward and close the screens above it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun aMatchedRowShowsItsRangeAndGenderThenItsProductsAndTheirDetail() {
        analysed(30, "female")
        val products = open(NewProductActivity::class.java)
        // The greeting is built from currentFirstName.
        assertEquals("Hi, Ada!", products.text(R.id.tvName))
        assertEquals(products.getString(R.string.text_between), products.text(R.id.tvBetween))
        assertEquals("26 - 35", products.text(R.id.tvAgeRange))
        products.shows(R.drawable.ic_female, R.id.imgGender)
        // With a matched row, the teenager panel stays hidden and the picture at currentImagePath
        // is shown.
        assertEquals(View.GONE, products.view(R.id.rlvTeenager).visibility)
        assertNotNull((products.view(R.id.imgPreview) as ImageView).drawable)

        products.tapOn(R.id.mrlConfirmGender)
        assertTrue(products.shown() is ProductResultFragment)
        val list = products.view(R.id.rcvProduct) as RecyclerView
        // The matched row lists two products, and the first is Health insurance with its icon.
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0)
        assertEquals("Health insurance", (first.findViewById<TextView>(R.id.tvProductName)).text.toString())
        assertEquals(products.getDrawable(R.drawable.ic_health_insurance)!!.constantState,
            first.findViewById<ImageView>(R.id.imgProductIcon).drawable.constantState)

        // Tapping the second product stores it as currentProduct and opens its detail.
        tap(list.getChildAt(1).findViewById(R.id.mrlProduct))
        ShadowLooper.idleMainLooper()
        assertEquals("Life Savings", mdata.currentProduct!!.name)
        assertTrue(products.shown() is ProductDetailFragment)
        assertEquals("Life Savings", products.text(R.id.tvProductName))
        products.shows(R.drawable.life_saving, R.id.imgProductImage)
        assertEquals(products.getString(R.string.life_saving), products.text(R.id.tvProductDescription1))

        products.tapOn(R.id.mrlRequestQuote)
        val quote = shadowOf(products).nextStartedActivityForResult
        // The quote screen is started for result with request code 700.
        assertEquals(700, quote.requestCode)
        assertEquals(QuoteActivity::class.java.name, quote.intent.component!!.className)
        products.tapOn(R.id.mrlReturn)
        assertTrue(products.shown() is ProductResultFragment)

        // A second return leaves the list, starts the camera and finishes the product screen.
        products.tapOn(R.id.mrlReturn)
        assertEquals(CameraActivity::class.java.name, shadowOf(products).nextStartedActivity.component!!.className)
        assertTrue(products.isFinishing)
    }

    @Test
    fun theOpenEndedRowSaysAboveAndTheListShowsAtMostTwoProducts() {
        analysed(60, "male")
        // Copies the matched row with a third product added, so the list receives three.
        mdata.currentMatrice = mdata.currentMatrice!!.copy(products = (mdata.currentMatrice!!.products + Product(0, 0, "Third")).toMutableList())
        val products = open(NewProductActivity::class.java)
        // The row for 60 and male shows the "above" text and only its lower bound, 45.
        assertEquals(products.getString(R.string.text_you_are_above), products.text(R.id.tvBetween))
        assertEquals("45", products.text(R.id.tvAgeRange))
        products.shows(R.drawable.ic_male, R.id.imgGender)
        products.tapOn(R.id.mrlConfirmGender)
        assertEquals(2, (products.view(R.id.rcvProduct) as RecyclerView).childCount)

        // A product with null descriptions leaves both description fields empty.
        mdata.currentProduct = Product(0, 0, "Third", null, null)
        products.showProductDetail()
        ShadowLooper.idleMainLooper()
        assertEquals("", products.text(R.id.tvProductDescription1) + products.text(R.id.tvProductDescription2))
    }

    @Test
    fun withNoRowOnlyANewSelfieIsOfferedAndItDropsThePicture() {
        // No row covers 15 for female, so currentMatrice is null.
        analysed(15, "female")
        val products = open(NewProductActivity::class.java)
        assertEquals(View.VISIBLE, products.view(R.id.rlvTeenager).visibility)
        assertEquals(View.GONE, products.view(R.id.rlvNotTeenager).visibility)
        assertEquals(View.GONE, products.view(R.id.mrlConfirmGender).visibility)
        assertEquals(products.getString(R.string.take_a_new_selfie), products.text(R.id.tvTakeSelfie))

        products.tapOn(R.id.mrlTakeSelfie)
        // Taking a new selfie deletes the picture and sets result 601 before going back to the
        // camera.
        assertFalse(picture.exists())
        assertEquals(601, shadowOf(products).resultCode)
        products.wentBackToTheCamera()
    }

    @Test
    fun productActivityHasItsToolbarALockedDrawerAndTheSameSteps() {
        analysed(50, "female")
        val products = open(ProductActivity::class.java)
        assertNotNull(products.supportActionBar)
        val drawer = products.view(R.id.drawer_layout) as DrawerLayout
        // The navigation drawer is locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(products.view(R.id.nav_view)))
        assertTrue(products.shown() is ProductAgeRangeFragment)

        products.tapOn(R.id.mrlConfirmGender)
        assertTrue(products.shown() is ProductResultFragment)
        products.tapOn(R.id.mrlReturn)
        assertTrue(products.shown() is ProductAgeRangeFragment)

        // Picks the second product of the row for 50 and female, then plays a quote screen that
        // answers 701.
        mdata.currentProduct = mdata.currentMatrice!!.products[1]
        products.startActivityForResult(Intent(products, QuoteActivity::class.java), 700)
        shadowOf(products).receiveResult(shadowOf(products).nextStartedActivity, 701, null)
        ShadowLooper.idleMainLooper()
        // The 701 result reopens the detail of currentProduct, which shows both health-insurance
        // texts.
        assertTrue(products.shown() is ProductDetailFragment)
        assertEquals(products.getString(R.string.health_insurance_first), products.text(R.id.tvProductDescription1))
        assertEquals(products.getString(R.string.health_insurance_second), products.text(R.id.tvProductDescription2))
    }

    @Test
    fun backBringsTheCameraForwardAndOnTheCameraFinishes() {
        analysed(30, "female")
        // Each of the three screens answers back by starting the camera with the clear-top flag,
        // and none of them finishes.
        for (type in listOf(NewProductActivity::class.java, ProductActivity::class.java, QuoteActivity::class.java)) {
            val activity = open(type)
            activity.onBackPressed()
            activity.wentBackToTheCamera()
            assertFalse(activity.isFinishing)
        }
        val camera = open(CameraActivity::class.java)
        camera.onBackPressed()
        // Back on the camera itself finishes it.
        assertTrue(camera.isFinishing)
    }
}
