/*
 * One analysed face: age and gender estimates, each with a confidence, plus an integer roi list
 * and its confidence.
 */
package com.fenvinex.axa_mansard.data

data class FaceInfo(
        var age: Float? = null,
        var age_confidence: Float? = null,
        var gender: String? = "",
        var gender_confidence: Double? = null,
        var roi: List<Int>? = ArrayList(),
        var roi_confidence: Double? = null
)
