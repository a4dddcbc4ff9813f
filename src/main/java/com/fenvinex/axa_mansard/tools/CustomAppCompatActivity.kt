package com.fenvinex.axa_mansard.tools

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every screen of the app.
 */
open class CustomAppCompatActivity : AppCompatActivity()
