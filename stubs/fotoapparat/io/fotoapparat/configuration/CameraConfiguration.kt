// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.configuration

import io.fotoapparat.selector.Flash

data class CameraConfiguration(val flashMode: Flash = Flash.Off) {
    companion object {
        fun default() = CameraConfiguration()
    }
}
