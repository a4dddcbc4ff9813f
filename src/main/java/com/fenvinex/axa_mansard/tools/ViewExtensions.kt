package com.fenvinex.axa_mansard.tools

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Removes the view from the layout, so the views around it close up.
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * Makes the view invisible but keeps its place, so the form under it does not move.
 */
fun View.dismiss() {
    visibility = View.INVISIBLE
}
