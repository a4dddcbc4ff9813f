/*
 * Two-value mode flag; Data.action holds the current one, defaulting to CAMERA.
 */
package com.fenvinex.axa_mansard.data

enum class ACTION_TYPE {
    CAMERA,
    PICK
}
