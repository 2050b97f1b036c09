/*
 * Builds the launcher at a fixed 411×860 dp screen with native graphics and checks that one topic
 * title is visible. It then draws the decor view into a bitmap so that the screenshot shows real
 * rendered pixels.
 */
package com.norvotia.learnfrench

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Starts the app's launcher under Robolectric, prints the texts on its screen and writes target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
class StartApp {
    /**
     * Walks the view tree depth first. Only TextViews that are shown and have text contribute, so
     * hidden or empty views are left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(TopicsListActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val screen = texts(root)
        println("Screen texts: " + screen.joinToString(" | "))
        assertTrue(screen.contains("Les animaux"))
        // The decor view's size comes from the configured qualifiers. Native graphics mode makes
        // the draw call paint actual pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream does not create parent directories, so the target directory must already
        // exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
