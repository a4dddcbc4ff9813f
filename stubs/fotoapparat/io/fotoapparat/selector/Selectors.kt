// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.selector

enum class LensPosition { Front, Back }

enum class Flash { On, Off }

fun front() = LensPosition.Front

fun back() = LensPosition.Back

fun on() = Flash.On

fun off() = Flash.Off
