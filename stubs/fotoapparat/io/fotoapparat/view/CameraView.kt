// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry here serves and
// whose camera is a device: only the members the app calls. See the README.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

interface CameraRenderer

/**
 * The preview area of the layout: a dark panel, as no real sensor feeds it.
 */
class CameraView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), CameraRenderer {
    init {
        setBackgroundColor(Color.DKGRAY)
    }
}
