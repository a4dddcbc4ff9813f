/*
 * Walks QuoteActivity through its birthday, phone, email, recap and done steps. It checks each
 * step's input rule, the way back, and the clearing of the request at the end. Because the steps
 * read and write mdata, the constructor empties the birthday, phone and email and sets the names
 * and a fresh picture path before building the activity. tapOn idles the main looper after each
 * tap, and step reads the fragment shown in qFrameLayout.
 */
package com.fenvinex.axa_mansard

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.quotes.QuoteActivity
import com.fenvinex.axa_mansard.quotes.fragments.QuoteBirthdayFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteEmailFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuotePhoneFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteRecapFragment
import com.fenvinex.axa_mansard.quotes.fragments.QuoteValidFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class QuoteTest {

    private val picture = pictureFile(8, 8)

    private val quote: QuoteActivity

    init {
        // Clears the three fields the steps fill through their property references, so each test
        // starts with them empty.
        listOf(mdata::currentBirthDay, mdata::currentPhone, mdata::currentEmail).forEach { it.set("") }
        mdata.currentFirstName = "Ada"
        mdata.currentLastName = "Lovelace"
        mdata.currentImagePath = picture.path
        quote = Robolectric.buildActivity(QuoteActivity::class.java).setup().get()
    }

    private fun tapOn(id: Int) {
        tap(quote.findViewById(id))
        ShadowLooper.idleMainLooper()
    }

    private fun type(id: Int, text: String) = quote.findViewById<EditText>(id).setText(text)

    private fun text(id: Int) = quote.findViewById<TextView>(id).text.toString()

    private fun step() = quote.supportFragmentManager.findFragmentById(R.id.qFrameLayout)

    private fun errorShows(id: Int, message: Int) {
        assertEquals(View.VISIBLE, quote.findViewById<View>(id).visibility)
        assertEquals(quote.getString(message), text(id))
    }

    private fun pickBirthday(year: Int, month: Int, day: Int) {
        tapOn(R.id.mrlDate)
        // The picker lives in the platform fragment manager, so its pending transaction runs
        // before the lookup by tag.
        quote.fragmentManager.executePendingTransactions()
        val picker = quote.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        // The latest date the picker allows is today.
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], picker.maxDate[Calendar.DAY_OF_YEAR])
        // Months are zero-based here, so (1990, 4, 7) is stored and shown as 7/5/1990: day, then
        // month plus one, then year, with no padding.
        picker.onDayOfMonthSelected(year, month, day)
        // Confirms the date through the picker's OK button.
        picker.dialog!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.ok).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aFullRequestReachesTheDoneStepWhichClearsItAndGoesHome() {
        pickBirthday(1990, 4, 7)
        assertEquals("7/5/1990", text(R.id.tvDate))
        tapOn(R.id.mrlNext)
        // Spaces around the phone number are trimmed before it is stored.
        type(R.id.edtPhone, " 0801 234 5678 ")
        tapOn(R.id.mrlNext)
        assertEquals("0801 234 5678", mdata.currentPhone)
        type(R.id.edtEmail, "ada@example.com")
        tapOn(R.id.mrlNext)

        assertTrue(step() is QuoteRecapFragment)
        assertEquals("Ada Lovelace", text(R.id.tvName))
        assertEquals("7/5/1990", text(R.id.tvBirthday))
        assertEquals("0801 234 5678", text(R.id.tvPhone))
        assertEquals("ada@example.com", text(R.id.tvEmail))
        val policy = quote.findViewById<CheckBox>(R.id.checkBox)
        // The policy text holds two links, and its LinkMovementMethod makes them respond to taps.
        assertEquals(2, (policy.text as Spanned).getSpans(0, policy.text.length, URLSpan::class.java).size)
        assertTrue(policy.movementMethod is LinkMovementMethod)
        tapOn(R.id.mrlValidateRequest)
        // Validating without ticking the box shows a toast and stays on the recap.
        assertEquals(quote.getString(R.string.text_agree_policies), ShadowToast.getTextOfLatestToast())
        assertTrue(step() is QuoteRecapFragment)

        policy.isChecked = true
        tapOn(R.id.mrlValidateRequest)
        assertTrue(step() is QuoteValidFragment)
        // Reaching the done step empties every request field and deletes the picture.
        listOf(mdata.currentFirstName, mdata.currentLastName, mdata.currentBirthDay, mdata.currentPhone,
            mdata.currentEmail, mdata.currentImagePath).forEach { assertEquals("", it) }
        assertFalse(picture.exists())

        // A camera activity is built so the test can check that back from the done step finishes
        // it as well as the quote screen, then starts a new camera.
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        tapOn(R.id.mrlBack)
        assertTrue(camera.isFinishing)
        assertTrue(quote.isFinishing)
        assertEquals(CameraActivity::class.java.name, shadowOf(quote).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachStepChecksItsEntryAndBackGoesToTheStepBefore() {
        // Next with no date shows the birthday error and stays on the step.
        tapOn(R.id.mrlNext)
        errorShows(R.id.tvErrorBirthDay, R.string.text_erro_birthday_date)
        assertTrue(step() is QuoteBirthdayFragment)
        pickBirthday(2000, 0, 31)
        assertEquals("31/1/2000", mdata.currentBirthDay)
        // Picking a date hides the error with INVISIBLE, so the layout keeps its place.
        assertEquals(View.INVISIBLE, quote.findViewById<View>(R.id.tvErrorBirthDay).visibility)
        tapOn(R.id.mrlNext)

        type(R.id.edtPhone, "   ")
        tapOn(R.id.mrlNext)
        // Blank input counts as no phone, while "0801" is accepted.
        errorShows(R.id.tvErrorPhone, R.string.text_error_phone)
        type(R.id.edtPhone, "0801")
        tapOn(R.id.mrlNext)

        type(R.id.edtEmail, "ada@example")
        tapOn(R.id.mrlNext)
        errorShows(R.id.tvErrorEmail, R.string.text_error_email)
        assertEquals("", mdata.currentEmail)
        type(R.id.edtEmail, "ada@example.com")
        tapOn(R.id.mrlNext)

        // Each back shows the step before it, with its entry still filled in.
        tapOn(R.id.mrlBack)
        assertTrue(step() is QuoteEmailFragment)
        assertEquals("ada@example.com", text(R.id.edtEmail))
        tapOn(R.id.mrlBack)
        assertTrue(step() is QuotePhoneFragment)
        assertEquals("0801", text(R.id.edtPhone))
        tapOn(R.id.mrlBack)
        assertTrue(step() is QuoteBirthdayFragment)
        assertEquals("31/1/2000", text(R.id.tvDate))

        // back from the first step returns to the product that asked for the quote
        tapOn(R.id.mrlBack)
        // Back from the first step finishes with result 701 and starts nothing.
        assertEquals(701, shadowOf(quote).resultCode)
        assertTrue(quote.isFinishing)
        assertNull(shadowOf(quote).nextStartedActivity)
    }
}
