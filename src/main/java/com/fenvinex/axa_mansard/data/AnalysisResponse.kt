/*
 * Pairs a list of FaceInfo entries with a filename; both nullable, defaulting to empty.
 */
package com.fenvinex.axa_mansard.data

data class AnalysisResponse(
        var analysis: List<FaceInfo>? =ArrayList(),
        var filename: String?=""
)
