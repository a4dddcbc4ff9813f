/*
 * Holds a response code with an optional message, status and payload.
 */
package com.fenvinex.axa_mansard.data

data class StandardResponse(
        var code: Int,
        var message: String? = "",
        var status: String? = "",
        var data: Any? = null
)
