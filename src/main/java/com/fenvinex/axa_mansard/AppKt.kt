@file:JvmName("AppKt")

package com.fenvinex.axa_mansard

import com.fenvinex.axa_mansard.data.Data

/**
 * Throws if first read before App.onCreate has set App.data; later reads reuse the first value.
 */
val mdata: Data by lazy {
    App.data!!
}
