/*
 * Shared in-memory state: the chosen action, current image, person details, selected matrix and
 * product, and the full matrix list.
 */
package com.fenvinex.axa_mansard.data

import io.fotoapparat.result.BitmapPhoto

/**
 * The private constructor makes instance the only Data object, so every caller reads and writes
 * the same fields.
 */
class Data private constructor() {

    // Single Real instane
    companion object {
        val instance = Data()
    }

    var action: ACTION_TYPE = ACTION_TYPE.CAMERA

    var currentImagePath: String? = ""
    var currentBitmapPhoto: BitmapPhoto? = null

    var currentFirstName = ""
    var currentLastName = ""
    var currentEmail = ""
    var currentPhone = ""
    var currentBirthDay = ""

    var currentMatrice: MatriceModel? = null
    var stResponse: StandardResponse?=null

    /**
     * Starts empty until something fills it.
     */
    var matriceData: MutableList<MatriceModel> = ArrayList()

    var currentProduct: Product?=null
}
