// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat

import android.content.Context
import android.graphics.BitmapFactory
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.view.CameraRenderer

/**
 * A camera whose sensor sees the picture file named by the system property [SCENE].
 */
class Fotoapparat(
    context: Context,
    view: CameraRenderer,
    lensPosition: LensPosition,
    scaleType: ScaleType,
    private val cameraErrorCallback: (CameraException) -> Unit,
    private val logger: Logger
) {
    var lensPosition = lensPosition
        private set
    var configuration = CameraConfiguration.default()
        private set
    var isStarted = false
        private set

    fun start() {
        isStarted = true
        logger.log("camera started on the $lensPosition lens")
    }

    fun stop() {
        isStarted = false
    }

    fun autoFocus(): Fotoapparat = this

    /**
     * Reads the scene; when no picture is set or readable the error callback gets the error and
     * the result never delivers a photo.
     */
    fun takePicture(): PhotoResult {
        val scene = System.getProperty(SCENE)?.let { BitmapFactory.decodeFile(it) }
        if (scene == null) {
            cameraErrorCallback(CameraException("No readable picture in the system property $SCENE"))
        }
        return PhotoResult(scene)
    }

    fun updateConfiguration(configuration: CameraConfiguration) {
        this.configuration = configuration
    }

    fun switchTo(lensPosition: LensPosition, cameraConfiguration: CameraConfiguration) {
        this.lensPosition = lensPosition
        this.configuration = cameraConfiguration
        logger.log("camera switched to the $lensPosition lens")
    }

    companion object {
        const val SCENE = "fotoapparat.scene"
    }
}
