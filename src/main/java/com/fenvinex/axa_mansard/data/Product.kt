/*
 * Product entry; icon, image and both descriptions are Int values, name is text.
 */
package com.fenvinex.axa_mansard.data

data class Product(
        var icon: Int = 0,
        var image: Int,
        var name: String,
        var descriptionFirst: Int? = 0,
        var descriptionSecond: Int? = 0
)
