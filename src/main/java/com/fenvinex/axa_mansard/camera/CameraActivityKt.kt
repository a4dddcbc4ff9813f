@file:JvmName("CameraActivityKt")

package com.fenvinex.axa_mansard.camera

/**
 * Request code for the gallery picker; must differ from 600, the scan-screen code.
 */
var ACTION_PICK = 500
