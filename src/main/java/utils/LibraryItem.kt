package utils

import android.graphics.drawable.Drawable

/** One row of the library. */
class LibraryItem(val id: Int, val title: String, val background: Drawable)
