package com.fenvinex.axa_mansard

import android.view.View
import com.balysv.materialripple.MaterialRippleLayout

/**
 * A tap as a user makes it: a MaterialRippleLayout hands its clicks to its one child.
 */
fun tap(view: View) {
    (if (view is MaterialRippleLayout) view.getChildAt(0) else view).performClick()
}
