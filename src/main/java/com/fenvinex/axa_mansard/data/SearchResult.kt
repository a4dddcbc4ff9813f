/*
 * Wraps a single name string as one search result.
 */
package com.fenvinex.axa_mansard.data

data class SearchResult (
        var name: String
)
