// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.File

data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int = 0)

/**
 * Calls back on the main thread with the value, or never when there is none.
 */
class PendingResult<T>(private val value: T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        if (value != null) {
            Handler(Looper.getMainLooper()).post { callback(value) }
        }
    }
}

/**
 * The picture the camera took; null when it saw nothing.
 */
class PhotoResult(private val picture: Bitmap?) {

    /**
     * Writes the picture to the file in its format: PNG for a .png name, JPEG otherwise.
     */
    fun saveToFile(file: File): PendingResult<Unit> {
        val format = if (file.extension.equals("png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val saved = picture?.let { bitmap -> file.outputStream().use { bitmap.compress(format, 100, it) } }
        return PendingResult(if (saved == true) Unit else null)
    }

    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(picture?.let { BitmapPhoto(it) })
}
