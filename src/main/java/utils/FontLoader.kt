package utils

import android.content.Context
import android.graphics.Typeface

/** Typefaces from the app's assets, created once per path. */
object FontLoader {
    private val cache = HashMap<String, Typeface>()

    fun loadTypeface(path: String, context: Context): Typeface =
        cache.getOrPut(path) { Typeface.createFromAsset(context.assets, path) }
}
