// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.parameter

enum class ScaleType {
    CenterCrop
}
