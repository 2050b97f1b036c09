/*
 * Tests the course list, the review screen and the first two lesson games, GameMedium and
 * PicturePick, under Robolectric. Each game is started as the course starts it, played by tapping
 * the view whose tag marks the right answer, and timed by moving the main looper's clock.
 * LessonProgress holds the state the screens share: the list reads the last completed lesson,
 * review reads the step, and each game writes score, step and completion, which the assertions
 * read back.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import utils.LessonProgress
import java.time.Duration

/**
 * Each test starts with no stored progress; the exact score, step and coin assertions rely on
 * this.
 */
@RunWith(RobolectricTestRunner::class)
class CourseTest {
    /**
     * Fetched lazily, when a test first uses it.
     */
    private val ctx by lazy { RuntimeEnvironment.getApplication() }
    /**
     * GameMedium shows four pictures and PicturePick nine; the helpers search these ids for the
     * tagged answer.
     */
    private val medPics = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4)
    private val pickPics = medPics + listOf(R.id.imgPic5, R.id.imgPic6, R.id.imgPic7, R.id.imgPic8, R.id.imgPic9)

    /** The settings are loaded at app start, by the launcher. */
    @Before
    fun start() = AppUtils.initialize(ctx)

    /**
     * The intent names no component, because buildActivity chooses the class.
     */
    private fun <T : Activity> course(cls: Class<T>, id: Int, title: String): T =
        Robolectric.buildActivity(cls, Intent().putExtra("called_from_course", true).putExtra("course_id", id)
            .putExtra("course_title", title)).setup().get()

    /**
     * Takes seconds, unlike CourseGamesTest's idle, which takes milliseconds.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun started(a: Activity, cls: Class<*>, id: Int, title: String): Intent {
        val i = shadowOf(a).nextStartedActivity
        // Class, lesson id and title are compared in one list, so a failure shows all three at
        // once.
        assertEquals(listOf(cls.name, id, title), listOf(i.component!!.className, i.getIntExtra("course_id", 0), i.getStringExtra("course_title")))
        return i
    }

    /** Taps the picture tagged "1" in each round, waiting for GameMedium's background advance. */
    private fun mediumAllRight(a: Activity, rounds: Int) = repeat(rounds) {
        val right = medPics.map { a.findViewById<View>(it) }.filter { it.tag == "1" }
        // Exactly one of the four pictures may carry tag "1" in each round.
        assertEquals(1, right.size)
        right[0].performClick()
        awaitAdvance()
        // Runs the tasks due now on the main looper before the next round is read.
        ShadowLooper.idleMainLooper()
    }

    /** Taps the picture tagged with the shown word in each round; returns the words shown. */
    private fun pickAllRight(a: Activity, rounds: Int) = (1..rounds).map {
        val word = text(a, R.id.txtWord)
        // The tags are in lower case, so the shown word is lowered before matching.
        val right = pickPics.map { a.findViewById<View>(it) }.filter { it.tag == word.lowercase() }
        assertEquals(1, right.size)
        right[0].performClick()
        // 3 s passes before the next word is read.
        idle(3)
        word
    }

    @Test
    fun courseListShowsProgressAndOpensLessons() {
        // Lesson 1 completed makes row 0 passed, row 1 current and row 2 locked.
        LessonProgress.completeCourse(ctx, 1)
        val a = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        // Runs pending main-looper tasks before the list's child rows are read.
        ShadowLooper.idleMainLooper()
        val list = a.findViewById<ListView>(R.id.lstList)
        val rows = (0..2).map { list.getChildAt(it) }
        assertEquals(listOf("Animals", "On the farm", "Food"), rows.map { it.findViewById<TextView>(R.id.btnTitle).text.toString() })
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.imgPassed).visibility)
        assertEquals(1f, rows[0].findViewById<View>(R.id.btnIcon).alpha)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.imgCurrent).visibility)
        // Locked rows are drawn at alpha 0.3, unlocked rows at 1.
        assertEquals(0.3f, rows[2].findViewById<View>(R.id.btnIcon).alpha)
        rows[2].findViewById<View>(R.id.btnTitle).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog names the current lesson, not the tapped one.
        assertEquals("Your current lesson is ''On the farm''.", dialog.findViewById<TextView>(R.id.message).text.toString())
        // The selection is 2 before YES; the test expects YES to close the dialog and leave the
        // selected position at 0.
        list.setSelection(2)
        dialog.findViewById<View>(R.id.btnYES).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, list.selectedItemPosition)
        // The current lesson's title and a passed lesson's icon both open review with that
        // lesson's id and title.
        rows[1].findViewById<View>(R.id.btnTitle).performClick()
        started(a, ReviewWordsActivity::class.java, 2, "On the farm")
        rows[0].findViewById<View>(R.id.btnIcon).performClick()
        started(a, ReviewWordsActivity::class.java, 1, "Animals")
    }

    @Test
    fun courseRowsFollowProgressWhenRebound() {
        // The controller is kept so the test can pause and resume the same activity.
        val controller = Robolectric.buildActivity(CourseActivity::class.java).setup()
        val a = controller.get()
        val list = a.findViewById<ListView>(R.id.lstList)
        // nothing completed: lesson 1 is the next one, lesson 2 is locked
        list.adapter.getView(0, null, list).let { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.imgCurrent).visibility) }
        list.adapter.getView(1, null, list).findViewById<View>(R.id.btnTitle).performClick()
        assertEquals("Your current lesson is ''Animals''.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
        // progress made on another screen shows when the list comes back
        controller.pause()
        LessonProgress.completeCourse(ctx, 2)
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.imgPassed).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.imgCurrent).visibility)
        // a recycled passed row bound to a locked lesson loses the passed look and opens the dialog
        LessonProgress.completeCourse(ctx, 1)
        // Row 0's passed view is reused as convertView for position 2, which is locked now that
        // lesson 1 is the last completed, so the binding must reset the passed look.
        val row = list.adapter.getView(2, list.adapter.getView(0, null, list), list)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.imgPassed).visibility)
        assertEquals(0.3f, row.findViewById<View>(R.id.btnIcon).alpha)
        row.findViewById<View>(R.id.btnTitle).performClick()
        // A locked row starts no activity.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun reviewShowsWordsAndDetail() {
        val a = Robolectric.buildActivity(ReviewWordsActivity::class.java,
            Intent().putExtra("course_id", 1).putExtra("course_title", "Animals")).setup().get()
        val grid = a.findViewById<GridView>(R.id.gridView)
        // Rows are built through the adapter, so all six words of lesson 1 are read in order.
        val rows = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        assertEquals(listOf("le chat", "le chien", "l'oiseau", "le poisson", "le cheval", "la vache"),
            rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals("cat", rows[0].findViewById<TextView>(R.id.textSub).text.toString())
        // The title joins the upper-cased lesson title with "Learning": Animals gives "ANIMALS -
        // Learning".
        assertEquals("ANIMALS - Learning", text(a, R.id.form_title))
        // Tapping a word opens a dialog with its French word and its English translation.
        grid.performItemClick(rows[1], 1, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("le chien", "dog"), listOf(R.id.text, R.id.textSub).map { dialog.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun reviewProgressAndContinueFollowStep() {
        val games = listOf(GameMediumActivity::class.java, PicturePickActivity::class.java,
            PictureMemoryActivity::class.java, WordGameNewActivity::class.java)
        val buttons = listOf(R.id.btnPro1, R.id.btnPro2, R.id.btnPro3, R.id.btnPro4)
        // For steps 0 to 3, the bars before the step are passed and Continue starts the game at
        // that index; step 2, for example, passes bars 1 and 2 and starts PictureMemory.
        for (step in 0..4) {
            // step 4 stands for: lesson 1 completed, while the next lesson is at step 2
            if (step == 4) LessonProgress.completeCourse(ctx, 1)
            LessonProgress.setCourseStep(ctx, if (step == 4) 2 else step)
            val a = Robolectric.buildActivity(ReviewWordsActivity::class.java,
                Intent().putExtra("course_id", 1).putExtra("course_title", "Animals")).setup().get()
            // A bar counts as passed when its background was made from progressbgr_passed.
            val passed = buttons.map { shadowOf(a.findViewById<View>(it).background).createdFromResId == R.drawable.progressbgr_passed }
            // For step 4, all four bars are passed although the stored step is 2, because lesson 1
            // is completed; Continue then starts that lesson's first game, games[4 % 4].
            assertEquals("step $step", (0..3).map { it < step }, passed)
            a.findViewById<View>(R.id.btnContinue).performClick()
            val i = started(a, games[step % 4], 1, "Animals")
            assertEquals(true, i.getBooleanExtra("called_from_course", false))
            // Only PictureMemory gets words_count, 6 here.
            assertEquals(if (step == 2) 6 else 0, i.getIntExtra("words_count", 0))
        }
    }

    @Test
    fun gameMediumCourseAllRight() {
        val a = course(GameMediumActivity::class.java, 1, "Animals")
        mediumAllRight(a, 6)
        // Six right rounds give 18 in the stored score, the coins and the score label, that is 3
        // points a round.
        assertEquals(listOf(18, 18, "18"), listOf(LessonProgress.getScore(ctx), AppUtils.getCoins(), text(a, R.id.score)))
        assertEquals("WELL-DONE", text(a, R.id.textLargeMsg))
        // Passing GameMedium stores step 1, PicturePick's index.
        assertEquals(1, LessonProgress.getCourseStep(ctx))
        // The Next button is checked only after 4 s.
        idle(4)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnCourseNext).visibility)
        a.findViewById<View>(R.id.btnCourseNext).performClick()
        started(a, PicturePickActivity::class.java, 1, "Animals")
    }

    @Test
    fun gameMediumTimeoutFailsAndTryAgainReplays() {
        val a = course(GameMediumActivity::class.java, 1, "Animals")
        val result = a.findViewById<View>(R.id.relCourseResult)
        mediumAllRight(a, 1)
        // After one right round, the test waits 181 s for each of the five remaining rounds, so
        // all of them run out; the game fails and the step stays 0.
        idle(5 * 181)
        assertEquals(listOf("FAIL", "Try again"), listOf(text(a, R.id.textLargeMsg), text(a, R.id.btnCourseNext)))
        assertEquals(0, LessonProgress.getCourseStep(ctx))
        a.findViewById<View>(R.id.btnCourseNext).performClick()
        assertEquals(View.INVISIBLE, result.visibility)
        // Try again hides the result and sets up a new round with exactly one picture tagged "1".
        assertEquals(1, medPics.count { a.findViewById<View>(it).tag == "1" })
        // all six rounds are played again before the result comes back
        idle(5 * 181)
        // Five timed-out rounds leave the result hidden and the sixth shows it, so the replay
        // again runs six rounds.
        assertEquals(View.INVISIBLE, result.visibility)
        idle(181)
        assertEquals(View.VISIBLE, result.visibility)
        assertEquals("FAIL", text(a, R.id.textLargeMsg))
    }

    @Test
    fun gameMediumPadsSmallLesson() {
        val a = course(GameMediumActivity::class.java, 2, "On the farm")
        // Lesson 2 has three words, so three right rounds pass the game.
        mediumAllRight(a, 3)
        assertEquals("WELL-DONE", text(a, R.id.textLargeMsg))
    }

    @Test
    fun picturePickCourseAllRight() {
        val a = course(PicturePickActivity::class.java, 2, "On the farm")
        // The shown words are exactly lesson 2's three words, each shown once.
        assertEquals(setOf("le cochon", "le canard", "le lapin"), pickAllRight(a, 3).toSet())
        // 3 rounds at 2 points give a score of 6.
        assertEquals(6, LessonProgress.getScore(ctx))
        assertEquals("WELL-DONE", text(a, R.id.textLargeMsg))
        assertEquals(2, LessonProgress.getCourseStep(ctx))
        a.findViewById<View>(R.id.btnCourseNext).performClick()
        // PicturePick stores step 2 and starts PictureMemory with words_count 6, even for a
        // three-word lesson.
        assertEquals(6, started(a, PictureMemoryActivity::class.java, 2, "On the farm").getIntExtra("words_count", 0))
    }

    @Test
    fun picturePickSkippedWordFails() {
        val a = course(PicturePickActivity::class.java, 2, "On the farm")
        // The first word is skipped; two right answers afterwards still give FAIL, and the step
        // stays 0.
        a.findViewById<View>(R.id.nextWord).performClick()
        idle(1)
        pickAllRight(a, 2)
        assertEquals("FAIL", text(a, R.id.textLargeMsg))
        assertEquals(0, LessonProgress.getCourseStep(ctx))
    }

    @Test
    fun completedLessonKeepsStep() {
        // Replaying lessons no later than the last completed one (lesson 2, then lesson 1) passes
        // both games but leaves the stored step at 3.
        LessonProgress.completeCourse(ctx, 2)
        LessonProgress.setCourseStep(ctx, 3)
        val medium = course(GameMediumActivity::class.java, 2, "On the farm")
        mediumAllRight(medium, 3)
        val pick = course(PicturePickActivity::class.java, 1, "Animals")
        pickAllRight(pick, 6)
        assertEquals(listOf("WELL-DONE", "WELL-DONE"), listOf(text(medium, R.id.textLargeMsg), text(pick, R.id.textLargeMsg)))
        assertEquals(3, LessonProgress.getCourseStep(ctx))
    }
}
