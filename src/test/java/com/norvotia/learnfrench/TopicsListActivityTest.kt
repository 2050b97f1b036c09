/*
 * Checks the launcher's topic grid: cell titles, subtitles in the chosen language, Glide-loaded
 * pictures and the stored score. It also covers the language dialog, the navigation buttons, and
 * that the screen keeps working once ad loads have had time to report. Each test gets one
 * controller built with the test instance. start sets it up, so state such as score or language is
 * seeded before start, and one test can later pause and resume the same activity. Results are read
 * from views and from the settings shared preferences.
 */
package com.norvotia.learnfrench

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import utils.LanguageDialog
import utils.LessonProgress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
class TopicsListActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created with the test instance but set up only in start, so a test can store settings first.
     */
    private val controller = Robolectric.buildActivity(TopicsListActivity::class.java)
    private fun start() = controller.setup().get().also { ShadowLooper.idleMainLooper() }
    private fun grid(a: TopicsListActivity) = a.findViewById<GridView>(R.id.gridView)
    /**
     * Reads laid-out children, so index i equals adapter position only while the grid is
     * unscrolled.
     */
    private fun sub(a: TopicsListActivity, i: Int) = grid(a).getChildAt(i).findViewById<TextView>(R.id.textSub)
    private fun click(a: TopicsListActivity, i: Int): Intent {
        // Clicks cell i and returns the intent it started. nextStartedActivity consumes that
        // intent, so each click is read once.
        grid(a).performItemClick(grid(a).getChildAt(i), i, i.toLong())
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun showsTopicsWithPicturesSubtitlesAndScore() {
        // Stored before start so the first display already shows it.
        LessonProgress.addScore(app, 42)
        val a = start()
        assertEquals(3, grid(a).childCount)
        val cell = grid(a).getChildAt(1)
        assertEquals("Les animaux", cell.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Animals", sub(a, 1).text.toString())
        assertEquals(View.VISIBLE, sub(a, 1).visibility)
        // The 64 px asset is fitted to override(220, 220); the placeholder is 48 px.
        val image = cell.findViewById<ImageView>(R.id.image)
        // Polls up to 50 times with a short sleep, because Glide decodes off the main thread and
        // delivers on the looper.
        repeat(50) { if (image.drawable.intrinsicWidth != 220) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        assertEquals(220, image.drawable.intrinsicWidth)
        assertEquals("42", a.findViewById<TextView>(R.id.score).text.toString())
        // The score is read again on resume.
        LessonProgress.addScore(app, 8)
        // Pause then resume makes the activity read the score again: 42 + 8 = 50.
        controller.pause().resume()
        assertEquals("50", a.findViewById<TextView>(R.id.score).text.toString())
    }

    @Test
    fun languageDialogStoresTheChoiceAndTheScreensFollowIt() {
        // Set before start, so the first layout already uses French.
        AppUtils.setLanguage(app, "fr")
        val a = start()
        assertEquals("FR", a.findViewById<TextView>(R.id.btnLanguage).text.toString())
        assertEquals(View.GONE, sub(a, 1).visibility)
        a.findViewById<View>(R.id.btnLanguage).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LanguageDialog
        val list = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // The position comes from CODES, so the test follows the dialog's own order.
        val de = LanguageDialog.CODES.indexOf("de")
        assertEquals("DE", list.adapter.getItem(de))
        // A null view is enough here; the listener uses only position and id.
        list.performItemClick(null, de, de.toLong())
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals("DE", a.findViewById<TextView>(R.id.btnLanguage).text.toString())
        // The choice is persisted under the key "language" in the settings preferences.
        assertEquals("de", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", ""))
        assertEquals("Tiere", sub(a, 1).text.toString())
        assertEquals(View.VISIBLE, sub(a, 1).visibility)
        // A review screen opened afterwards shows the German translation, so the stored language
        // carries over to other screens.
        val intent = Intent(app, ReviewWordsActivity::class.java).putExtra("course_id", 1).putExtra("course_title", "Animals")
        val review = Robolectric.buildActivity(ReviewWordsActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val row = review.findViewById<GridView>(R.id.gridView).getChildAt(0)
        assertEquals("le chat", row.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Katze", row.findViewById<TextView>(R.id.textSub).text.toString())
    }

    @Test
    fun buttonsAndTopicsStartTheirScreens() {
        val a = start()
        mapOf(R.id.btnCourse to CourseActivity::class.java, R.id.btnExplore to ExploreActivity::class.java,
            R.id.btnLibrary to LibraryActivity::class.java).forEach { (id, screen) ->
            a.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // Cell 1 starts the topic menu with the English name as its extra. It stores the lowercase
        // key as the last topic, both in memory and in preferences.
        val topic = click(a, 1)
        assertEquals(ActionsActivity::class.java.name, topic.component!!.className)
        assertEquals("Animals", topic.getStringExtra("Topic"))
        assertEquals("animals", AppUtils.settings!!.lastTopic)
        assertEquals("animals", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("last_topic", ""))
        // Cell 0 starts the alphabet screen without a topic extra, yet still records it as the
        // last topic.
        val alphabet = click(a, 0)
        assertEquals(CharactersActivity::class.java.name, alphabet.component!!.className)
        assertFalse(alphabet.hasExtra("Topic"))
        assertEquals("alphabet", AppUtils.settings!!.lastTopic)
    }

    @Test
    fun failedInterstitialLoadLeavesTheScreenWorking() {
        val a = start()
        // Five seconds of posted tasks lets any ad load result arrive. The activity must stay
        // open, and the grid must still start topics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(a.isFinishing)
        assertEquals("Food", click(a, 2).getStringExtra("Topic"))
    }
}
