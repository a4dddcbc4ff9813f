/*
 * Pairs a sex value and an age range with a mutable product list.
 */
package com.fenvinex.axa_mansard.data

data class MatriceModel(
        var sex: String = "",
        var ageMin: Int = 0,
        var ageMax: Int = 0,
        var products: MutableList<Product> = ArrayList()
)
