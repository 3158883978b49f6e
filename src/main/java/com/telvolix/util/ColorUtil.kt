package com.telvolix.util

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * A colour resource as a "#RRGGBB" string, the form both the page's CSS and Color.parseColor read.
 */
fun getColorStringFromResource(resId: Int, context: Context): String =
    String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, resId))
