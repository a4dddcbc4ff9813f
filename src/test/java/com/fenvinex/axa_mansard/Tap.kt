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
 * A new PNG file holding a picture of one colour.
 */
fun pictureFile(width: Int, height: Int, color: Int = Color.RED): File = File.createTempFile("picture", ".png").apply {
    outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
