/*
 * Drives the lesson games under Robolectric by building each activity from an intent, tapping
 * views and moving the main looper's clock so that posted delays run. Helpers read the memory
 * grid's cards, open every remaining pair, tap the word-game option tagged "1", and follow the
 * activity each screen starts next. After each game, LessonProgress is read back to check the
 * stored step, the last completed lesson and the score.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.LessonProgress
import java.time.Duration

/** The lesson's memory and word games, and a whole lesson played from the course list. */
@RunWith(RobolectricTestRunner::class)
class CourseGamesTest {
    /**
     * Application context; the games' stored progress is read through it.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Runs every main-looper task due within ms of simulated time; idle(0) runs only tasks already
     * due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Carries the three extras that the tests also check on chained intents: the course flag, the
     * lesson id and its title.
     */
    private fun course(cls: Class<*>, id: Int, title: String) = Intent(ctx, cls)
        .putExtra("called_from_course", true).putExtra("course_id", id).putExtra("course_title", title)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Checks the activity started by [from] and starts it. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the recorded intent, so each started activity can be
        // followed only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The recorded intent is reused, so the next activity gets the extras the previous screen
        // put in.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Reads the cards through the adapter, not the child views, so cards outside the visible grid
     * are included too.
     */
    private fun cards(a: Activity) = a.findViewById<GridView>(R.id.gridView).adapter.let { ad ->
        (0 until ad.count).map { ad.getItem(it) as PictureMemoryActivity.Card }
    }

    private fun tap(grid: GridView, vararg positions: Int) = positions.forEach { grid.performItemClick(null, it, 0) }

    private fun playMemory(a: Activity) {
        val cards = cards(a)
        // open is read again on every pass, so a card opened earlier as a partner is skipped; with
        // 8 cards, four taps of two open all four pairs.
        for (i in cards.indices) if (!cards[i].open) {
            // Partners are found by the identity of their Word, the same test the game's pairs use
            // in the assertions above.
            tap(a.findViewById(R.id.gridView), i, cards.indices.first { it != i && cards[it].word === cards[i].word })
        }
    }

    /**
     * Tag "1" is the option these tests treat as right, and tag "0" as a wrong one; 1.5 s passes
     * after each tap before the next round.
     */
    private fun playWordGame(a: Activity, words: Int) = repeat(words) {
        a.window.decorView.findViewWithTag<View>("1").performClick()
        idle(1500)
    }

    @Test
    fun memoryGameKeepsPairsTurnsBackOthersAndChainsToWordGame() {
        // words_count 4 gives 8 cards, one word card and one picture card for each word.
        val intent = course(PictureMemoryActivity::class.java, 1, "Animals").putExtra("words_count", 4)
        val a = Robolectric.buildActivity(PictureMemoryActivity::class.java, intent).setup().get()
        val grid = a.findViewById<GridView>(R.id.gridView)
        val cards = cards(a)
        assertEquals(8, cards.size)
        // A word card, its picture partner and a card of another word: the taps below try a
        // mismatch first, then a match.
        val word = cards.indexOfFirst { !it.picture }
        val picture = cards.indexOfFirst { it.picture && it.word === cards[word].word }
        val other = cards.indexOfFirst { it.word !== cards[word].word }
        // Not a pair: both turn back after the delay; a tap meanwhile is ignored.
        tap(grid, word, other, picture)
        // The third tap came while the mismatched pair was still showing, so the picture stayed
        // closed.
        assertTrue(cards[word].open && cards[other].open && !cards[picture].open)
        // 1 s lets the delayed turn-back run.
        idle(1000)
        assertFalse(cards[word].open || cards[other].open)
        // A pair stays open, the word card shows its word.
        tap(grid, picture, word)
        idle(1000)
        assertTrue(cards[word].open && cards[picture].open)
        assertEquals(cards[word].word.french, grid.adapter.getView(word, null, grid).findViewById<TextView>(R.id.text).text)
        // The result panel stays hidden while any pair is still closed.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)

        playMemory(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
        assertEquals("WELL-DONE", text(a, R.id.textLargeMsg))
        // Finishing the memory game stores step 3, the index of the word game.
        assertEquals(3, LessonProgress.getCourseStep(ctx))
        // 4 s passes before Next is tapped; CourseTest checks that the button is visible after
        // such a wait.
        idle(4000)
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WordGameNewActivity::class.java.name, next.component!!.className)
        // The word game is started with FLAG_ACTIVITY_NO_HISTORY and the same three course extras.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NO_HISTORY != 0)
        assertTrue(next.getBooleanExtra("called_from_course", false))
        assertEquals(1, next.getIntExtra("course_id", 0))
        assertEquals("Animals", next.getStringExtra("course_title"))
    }

    @Test
    fun wordGameFailsOnAWrongOrSkippedWordThenTryAgainReplaysAndCompletesTheLesson() {
        // Lesson 1 completed and step 3 make lesson 2 current at its word-game step.
        LessonProgress.completeCourse(ctx, 1)
        LessonProgress.setCourseStep(ctx, 3)
        // Lesson 2 has 3 words: the options come from the padded pool.
        val a = Robolectric.buildActivity(WordGameNewActivity::class.java, course(WordGameNewActivity::class.java, 2, "On the farm")).setup().get()
        val wrong = a.window.decorView.findViewWithTag<Button>("0")
        wrong.performClick()
        assertEquals(Color.rgb(215, 20, 27), (wrong.background as ColorDrawable).color)
        // Skipping a word counts against the lesson as a wrong answer does: the two right rounds
        // that follow still end in FAIL.
        a.findViewById<Button>(R.id.nextWord).performClick()
        playWordGame(a, 2)
        assertEquals("FAIL", text(a, R.id.textLargeMsg))
        assertEquals("Try again", text(a, R.id.btnCourseNext))
        // A failed game leaves the last completed lesson at 1.
        assertEquals(1, LessonProgress.getLastCompletedCourse(ctx))

        // Try again hides the result panel, and all 3 words are played again.
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
        playWordGame(a, 3)
        assertEquals("WELL-DONE", text(a, R.id.textLargeMsg))
        // Passing stores lesson 2, resets the step to 0 and adds 10 to both score and coins.
        assertEquals(2, LessonProgress.getLastCompletedCourse(ctx))
        assertEquals(0, LessonProgress.getCourseStep(ctx))
        assertEquals(10, LessonProgress.getScore(ctx))
        assertEquals(10, AppUtils.getCoins())
        idle(4000)
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        // After the last game, Next finishes the activity instead of starting another one.
        assertTrue(a.isFinishing)
    }

    @Test
    fun lessonOneIsPlayedThroughItsFourGamesAndOpensLessonTwo() {
        val courses = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        val list = courses.findViewById<ListView>(R.id.lstList)
        // With no stored progress, row 0 is lesson 1; tapping its title starts the review screen.
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.btnTitle).performClick()
        val review = follow(courses, ReviewWordsActivity::class.java)
        review.findViewById<Button>(R.id.btnContinue).performClick()

        val medium = follow(review, GameMediumActivity::class.java)
        // Six rounds, one for each of lesson 1's words; idle(0) runs tasks already due before the
        // tap and again after awaitAdvance.
        repeat(6) {
            idle(0)
            medium.window.decorView.findViewWithTag<View>("1").performClick()
            awaitAdvance()
            idle(0)
        }
        assertEquals("WELL-DONE", text(medium, R.id.textLargeMsg))
        medium.findViewById<Button>(R.id.btnCourseNext).performClick()

        val pick = follow(medium, PicturePickActivity::class.java)
        repeat(6) {
            // The right picture in the pick game is tagged with the shown word in lower case.
            pick.window.decorView.findViewWithTag<View>(text(pick, R.id.txtWord).lowercase()).performClick()
            // 3.5 s lets the next round appear.
            idle(3500)
        }
        assertEquals("WELL-DONE", text(pick, R.id.textLargeMsg))
        pick.findViewById<Button>(R.id.btnCourseNext).performClick()

        val memory = follow(pick, PictureMemoryActivity::class.java)
        // The memory game takes its words_count from the pick game's intent: 12 cards for 6 words.
        assertEquals(12, cards(memory).size)
        playMemory(memory)
        memory.findViewById<Button>(R.id.btnCourseNext).performClick()

        val words = follow(memory, WordGameNewActivity::class.java)
        playWordGame(words, 6)
        assertEquals("WELL-DONE", text(words, R.id.textLargeMsg))
        words.findViewById<Button>(R.id.btnCourseNext).performClick()
        assertTrue(words.isFinishing)

        // A new list reads the stored progress: lesson 1 shows passed, lesson 2 current, and its
        // title opens review with course_id 2.
        val after = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        val rows = after.findViewById<ListView>(R.id.lstList)
        assertEquals(View.VISIBLE, rows.adapter.getView(0, null, rows).findViewById<View>(R.id.imgPassed).visibility)
        val lesson2 = rows.adapter.getView(1, null, rows)
        assertEquals(View.VISIBLE, lesson2.findViewById<View>(R.id.imgCurrent).visibility)
        lesson2.findViewById<Button>(R.id.btnTitle).performClick()
        assertEquals(2, follow(after, ReviewWordsActivity::class.java).intent.getIntExtra("course_id", 0))
    }
}
