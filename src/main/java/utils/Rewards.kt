package utils

import android.content.Context
import com.norvotia.learnfrench.AppUtils

/** Stickers won in the games. */
object Rewards {
    /** Grants the first sticker in assets/stickers/ that is not owned yet, and stores it. */
    fun grantBonus(context: Context) {
        AppUtils.initialize(context)
        val settings = AppUtils.settings!!
        val owned = settings.getStickers().map { it.image }
        val next = context.assets.list("stickers")!!.sorted().firstOrNull { it !in owned } ?: return
        settings.addSticker(next)
        settings.flush()
    }
}
