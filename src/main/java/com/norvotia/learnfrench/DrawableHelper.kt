package com.norvotia.learnfrench

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object DrawableHelper {
    /** A shape of the given colour whose ends are circles of the given radius (in dp). */
    fun createColorCircle(resources: Resources, radius: Float, color: Int): Drawable =
        GradientDrawable().apply {
            cornerRadius = radius * resources.displayMetrics.density
            setColor(color)
        }
}
