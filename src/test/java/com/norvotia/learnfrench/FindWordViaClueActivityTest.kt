/*
 * Opens the clue game from library row 1 and plays every clue in the data file with a wrong tap
 * first and then the right one. It checks that a wrong tap neither moves on nor scores, that a
 * right tap adds 2 to both score and coins, and that the result panel with Next closing the game
 * comes at the end.
 */
package com.norvotia.learnfrench

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import utils.LessonProgress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FindWordViaClueActivityTest {

    @Test
    fun libraryRowTwoPlaysTheCluesToTheEnd() {
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val list = library.findViewById<ListView>(R.id.lstList)
        list.adapter.getView(1, null, list)!!.findViewById<View>(R.id.relContainer).performClick()
        val intent = Shadows.shadowOf(library).nextStartedActivity
        assertEquals(FindWordViaClueActivity::class.java.name, intent.component!!.className)

        // The intent recorded by the library row is reused, so the game gets whatever extras the
        // library put in it.
        val activity = Robolectric.buildActivity(FindWordViaClueActivity::class.java, intent).setup().get()
        // The answers from the data file; its first line is the format comment, not a clue.
        val answers = activity.assets.open("content/clues.txt").bufferedReader().readLines().drop(1)
            .associate { it.substringBefore('|') to it.substringAfter('|') }
        val clue = activity.findViewById<TextView>(R.id.txtClue)
        val score = activity.findViewById<TextView>(R.id.score)
        val end = activity.findViewById<View>(R.id.relCourseResult)

        // One pass per answer line; the result panel must stay hidden until the last clue is
        // answered.
        for (i in 1..answers.size) {
            assertEquals(View.INVISIBLE, end.visibility)
            val description = clue.text.toString()
            val buttons = activity.findViewById<LinearLayout>(R.id.linOptions).let { l ->
                (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<Button>() }
            // Four options with distinct labels, of which exactly one equals the clue's answer.
            assertEquals(4, buttons.map { it.text }.distinct().size)
            val right = buttons.single { it.text == answers[description] }

            val wrong = buttons.first { it !== right }
            wrong.performClick()
            // 2 s passes; after it, the wrong button must be colored and the same clue still
            // shown.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(Color.parseColor("#F2A7A7"), (wrong.background as ColorDrawable).color)
            assertEquals(description, clue.text.toString())
            // The wrong tap added nothing: the score is still 2 for each earlier clue.
            assertEquals((i - 1) * 2, LessonProgress.getScore(activity))

            right.performClick()
            assertEquals((i * 2).toString(), score.text.toString())
            assertEquals(i * 2, AppUtils.getCoins())
            // 1 s lets the next clue appear.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        assertEquals(View.VISIBLE, end.visibility)
        assertEquals("WELL-DONE", activity.findViewById<TextView>(R.id.textLargeMsg).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.textSmallMsg).text.contains("16"))
        activity.findViewById<View>(R.id.btnCourseNext).performClick()
        // Next on the result panel finishes the game.
        assertTrue(activity.isFinishing)
    }
}
