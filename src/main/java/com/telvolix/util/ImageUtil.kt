/*
 * Loads images into ImageViews with Glide and switches them to and from a half-transparent
 * grayscale look; clearGrayFilter undoes applyGrayFilter by removing the filter and restoring full
 * alpha.
 */
package com.telvolix.util

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun loadImageWithGlide(imageView: ImageView, imageUrl: String?) {
    Glide.with(imageView)
        .load(imageUrl)
        .apply(RequestOptions().fitCenter())
        .into(imageView)

}

fun ImageView.applyGrayFilter() {
    val matrix = ColorMatrix()
    matrix.setSaturation(0f)
    this.colorFilter = ColorMatrixColorFilter(matrix)
    // An alpha of 128 out of 255 is about half opacity.
    this.imageAlpha = 128
}

fun ImageView.clearGrayFilter() {
    this.clearColorFilter()
    this.imageAlpha = 255
}
