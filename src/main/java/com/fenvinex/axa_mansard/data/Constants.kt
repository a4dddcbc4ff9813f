/*
 * App-wide values: a worker tag string, one shared Gson instance and a picture directory.
 */
package com.fenvinex.axa_mansard.data

import android.os.Environment
import com.google.gson.GsonBuilder
import java.io.File

object Constants {



    const val uploadWorkerTag = "UploaderTag"

    val gson = GsonBuilder().create()

    /**
     * Built once, on first access to Constants, under the external storage root.
     */
    val pictureStorage = File(Environment.getExternalStorageDirectory().absolutePath + "/Capture/")


}
