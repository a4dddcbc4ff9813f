// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.log

import android.util.Log

interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}
