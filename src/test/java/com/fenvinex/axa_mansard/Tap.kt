package com.fenvinex.axa_mansard

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.balysv.materialripple.MaterialRippleLayout
import java.io.File

/**
 * A tap as a user makes it: a MaterialRippleLayout hands its clicks to its one child.
 */
fun tap(view: View) {
    (if (view is MaterialRippleLayout) view.getChildAt(0) else view).performClick()
}

/**
 * A new PNG file holding a red picture.
 */
fun pictureFile(width: Int, height: Int): File = File.createTempFile("picture", ".png").apply {
    outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
