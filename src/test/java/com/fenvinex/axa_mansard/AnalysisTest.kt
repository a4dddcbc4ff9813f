/*
 * Drives CameraActivity from a picked gallery picture, through the preview's submit and the
 * analysis call, to the screens that follow, under Robolectric. Gallery answers the MediaStore
 * queries. A free local port is chosen once and handed to the app through the analysis.basePath
 * property. Each test then starts the stub analysis service on that port, serves its own answer
 * with HttpServer, or leaves nothing listening so the upload fails. Every test instance opens the
 * camera view in its constructor, pickAndFill feeds the chooser a result, and waitUntil polls the
 * real background call while idling the main looper.
 */
package com.fenvinex.axa_mansard

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Typeface
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenvinex.axa_mansard.camera.CameraActivity
import com.fenvinex.axa_mansard.camera.fragments.CameraPreviewFragment
import com.fenvinex.axa_mansard.camera.fragments.CameraViewFragment
import com.fenvinex.axa_mansard.data.ACTION_TYPE
import com.fenvinex.axa_mansard.produts.NewProductActivity
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/**
 * The gallery, MediaStore's provider: the host's part. It serves the DATA row of each picture it
 * holds, and no row for any other URI.
 */
class Gallery : ContentProvider() {
    /**
     * Creation always succeeds, and insert, delete and update change nothing.
     */
    override fun onCreate() = true
    /**
     * Builds a cursor with the caller's columns and, when the URI is a key of pictures, one row
     * holding its path. The row has one value, so it fits a one-column projection such as DATA.
     * Any other URI, such as media/404, gives a cursor with no rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { pictures[uri]?.let { addRow(arrayOf(it)) } }
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Lives in the companion, so every provider instance and every test that runs in the same
         * class loader share it. pickAndFill adds the picked URI before tapping the gallery
         * button.
         */
        val pictures = mutableMapOf<Uri, String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {

    companion object {
        /**
         * Binding a ServerSocket to port 0 yields a free port, and the socket is closed at once so
         * the stub service or HttpServer can bind the port later. While nothing binds it, uploads
         * to it fail.
         */
        private val port = ServerSocket(0).use { it.localPort }

        @BeforeClass
        @JvmStatic
        fun pointTheAppAtThisMachine() {
            // Set in @BeforeClass so the property exists before any test instance builds
            // CameraActivity; system properties are global to the JVM.
            System.setProperty("analysis.basePath", "http://127.0.0.1:$port")
        }
    }

    private var service: Process? = null
    private var fake: HttpServer? = null
    private val screen = Robolectric.buildActivity(CameraActivity::class.java)
    private val camera: CameraActivity
    private val picked = Uri.parse("content://media/external/images/media/7")

    /**
     * Registers Gallery under MediaStore.AUTHORITY and grants both permissions before setup, so
     * the take-picture tap opens a camera view whose gallery button can be used. Idling the looper
     * commits that fragment change.
     */
    init {
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        camera = screen.setup().get()
        tap(camera.findViewById(R.id.mrlTakePicture))
        ShadowLooper.idleMainLooper()
    }

    @After
    fun stopServers() {
        service?.destroy()
        // Waiting for the killed process to exit lets the port be bound again by the next test.
        service?.waitFor()
        // Stops the HttpServer with no grace delay.
        fake?.stop(0)
    }

    private fun startService(age: Int, gender: String) {
        // Runs the stub with the same JVM that runs the tests, passing the port, the age and the
        // gender it should report. Error output is merged so the first line read comes from the
        // stub.
        service = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/analysis/AnalysisService.java", "$port", "$age", gender).redirectErrorStream(true).start()
        // Blocks until the stub prints its listening line, so a submit never reaches a port that
        // no one accepts on yet.
        assertTrue(service!!.inputStream.bufferedReader().readLine().startsWith("listening"))
    }

    private fun view(id: Int) = camera.findViewById<View>(id)

    private fun shown() = camera.supportFragmentManager.findFragmentById(R.id.frameLayout)

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10,000 ms, idling the main looper each time so callbacks
        // posted by background work can run. It fails with "timed out" if the deadline passes
        // before the condition holds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Picks a red picture in the gallery and fills in the names: the preview is shown. */
    private fun pickAndFill(firstName: String, lastName: String): File {
        val picture = pictureFile(64, 48)
        Gallery.pictures[picked] = picture.path
        tap(view(R.id.mrlGallery))
        // nextStartedActivityForResult takes the chooser out of the shadow's queue, and
        // receiveResult answers it as if the picked URI came back.
        val chooser = shadowOf(camera).nextStartedActivityForResult.intent
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        ShadowLooper.idleMainLooper()
        (view(R.id.edtFirstName) as EditText).setText(firstName)
        (view(R.id.edtLastName) as EditText).setText(lastName)
        return picture
    }

    private fun errorShows(image: Int, text: Int) {
        waitUntil { view(R.id.rlvError).visibility == View.VISIBLE }
        assertEquals(camera.getString(text), (view(R.id.tvError) as TextView).text.toString())
        // Drawables from the same resource share a constant state, so comparing them checks which
        // image the error panel shows.
        assertEquals(camera.getDrawable(image)!!.constantState, (view(R.id.imgError) as ImageView).drawable.constantState)
        assertEquals(View.GONE, view(R.id.lytLoadingView).visibility)
    }

    @Test
    fun aPickedPictureIsCompressedPreviewedAndItsAnalysisOpensTheProducts() {
        startService(30, "female")
        val picture = pickAndFill(" Ada ", "Lovelace")
        assertTrue(shown() is CameraPreviewFragment)
        assertEquals(ACTION_TYPE.PICK, mdata.action)
        // The picked file stays in place while the current path points to a different file, the
        // copy the preview works on.
        assertNotEquals(picture.path, mdata.currentImagePath)
        assertTrue(picture.exists())
        assertNotNull((view(R.id.imgPreview) as ImageView).drawable)

        tap(view(R.id.mrlSubmit))
        // Right after submit, before any network answer, the loading view replaces the content.
        assertEquals(View.VISIBLE, view(R.id.lytLoadingView).visibility)
        assertEquals(View.GONE, view(R.id.rlvContent).visibility)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // After 500 ms of looper time, the first loading dot shows ic_icon_loading_3.
        assertEquals(camera.getDrawable(R.drawable.ic_icon_loading_3)!!.constantState, view(R.id.loading1).background.constantState)

        // Peeking leaves the product screen's start in the queue; once its request code is 600,
        // nextStartedActivity takes it.
        waitUntil { shadowOf(camera).peekNextStartedActivityForResult()?.requestCode == 600 }
        val scan = shadowOf(camera).nextStartedActivity
        assertEquals(NewProductActivity::class.java.name, scan.component!!.className)
        // The first name is trimmed, so " Ada " becomes "Ada", and the stub's age 30 and gender
        // female select the Female row from 26 to 35.
        assertEquals("Ada", mdata.currentFirstName)
        assertEquals("Female", mdata.currentMatrice!!.sex)
        assertEquals(26, mdata.currentMatrice!!.ageMin)
        assertEquals(35, mdata.currentMatrice!!.ageMax)

        // the product screen answers 601 for a new picture
        shadowOf(camera).receiveResult(scan, 601, null)
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is CameraViewFragment)
    }

    @Test
    fun aBlankFirstNameThenAnEmptyLastNameShowTheirErrors() {
        // Two spaces count as an empty first name.
        pickAndFill("  ", "")
        tap(view(R.id.mrlSubmit))
        assertEquals(View.VISIBLE, view(R.id.tvErrorFirstName).visibility)
        assertEquals(camera.getString(R.string.text_error_first_name), (view(R.id.tvErrorFirstName) as TextView).text.toString())

        (view(R.id.edtFirstName) as EditText).setText("Ada")
        tap(view(R.id.mrlSubmit))
        // Once the first name is filled its error hides and the last-name error takes its turn;
        // neither attempt starts the loading view.
        assertEquals(View.GONE, view(R.id.tvErrorFirstName).visibility)
        assertEquals(camera.getString(R.string.text_error_last_name), (view(R.id.tvErrorLastName) as TextView).text.toString())
        assertEquals(View.GONE, view(R.id.lytLoadingView).visibility)
    }

    @Test
    fun anotherCodeShowsFaceNotFound() {
        // Binds the same port with a server that answers HTTP 200 but whose JSON code is 404. A
        // transfer that succeeds but carries another code is what shows the face-not-found error.
        fake = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/age_gender_analysis") {
                val answer = "{\"code\":404,\"message\":\"no face\"}".toByteArray()
                it.sendResponseHeaders(200, answer.size.toLong())
                it.responseBody.use { body -> body.write(answer) }
            }
            start()
        }
        pickAndFill("Ada", "Lovelace")
        tap(view(R.id.mrlSubmit))
        errorShows(R.drawable.ic_no_face, R.string.text_error_face_not_found)
    }

    @Test
    fun aFailedUploadShowsNoInternetAndDropsThePicture() {
        // Nothing listens on the port in this test, so the upload fails.
        pickAndFill("Ada", "Lovelace")
        val compressed = File(mdata.currentImagePath!!)
        tap(view(R.id.mrlSubmit))
        errorShows(R.drawable.ic_no_internet, R.string.text_error_upload_image)
        // The failure deletes the compressed file and empties the current path, and the
        // take-selfie button then leads back to the camera view.
        assertFalse(compressed.exists())
        assertEquals("", mdata.currentImagePath)

        tap(view(R.id.mrlTakeSelfie))
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is CameraViewFragment)
    }

    @Test
    fun leavingDuringTheUploadDropsItsLateAnswer() {
        pickAndFill("Ada", "Lovelace")
        val preview = shown()!!
        tap(view(R.id.mrlSubmit))
        // Goes back and destroys the activity while the upload is still in flight.
        camera.onBackPressed()
        screen.pause().stop().destroy()
        // Reads the private uploadProcess field so that join can wait until the request ends after
        // the screen is gone.
        val upload = CameraPreviewFragment::class.java.getDeclaredField("uploadProcess").apply { isAccessible = true }
        (upload.get(preview) as CancellableRequest).join()
        ShadowLooper.idleMainLooper()
        // The compressed file is still there, so the failure answer, which deletes it while the
        // screen is alive, had no effect here.
        assertTrue(File(mdata.currentImagePath!!).exists())
    }

    @Test
    fun anUnresolvedPickReopensTheChooserWithAToast() {
        tap(view(R.id.mrlGallery))
        val chooser = shadowOf(camera).nextStartedActivityForResult.intent
        // Gallery holds no row for this URI.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/404")))
        ShadowLooper.idleMainLooper()
        // The chooser is started again with request code 500.
        assertEquals(500, shadowOf(camera).nextStartedActivityForResult.requestCode)
        val message = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvPopUpMessage)
        assertEquals(camera.getString(R.string.text_error_pick_image), message.text.toString())
        // The toast uses its own layout, and its message has a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, message.typeface)
        assertTrue(shown() is CameraViewFragment)
    }
}
