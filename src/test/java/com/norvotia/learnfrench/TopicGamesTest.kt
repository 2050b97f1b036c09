/*
 * Exercises the topic menus and their games: the medium picture game, picture pick, the characters
 * grid and the stickers screen, plus the Round option rules. start runs AppUtils.initialize before
 * building each activity, and the tests read score, coins and stickers back through
 * LessonProgress, AppUtils and a fresh Settings object. Games advance after delays, so tests push
 * the paused main looper forward with idle. For GameMediumActivity, whose advance comes from plain
 * threads, tests first join those threads with awaitAdvance. A right answer is found by matching a
 * picture's tag against the shown word.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import utils.LessonProgress
import utils.Rewards
import utils.Round
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopicGamesTest {
    /**
     * A getter, so each use fetches the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // Loads the stored settings first, as the launcher does.
    private fun <T : Activity> start(cls: Class<T>, topic: String?): T = AppUtils.initialize(app).let { _ ->
        Robolectric.buildActivity(cls, Intent(app, cls).apply { topic?.let { putExtra("Topic", it) } }).setup().get() }

    /**
     * Advances the main looper clock by ms, running each delayed task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * mapNotNull drops ids missing from the layout, so a screen with fewer than nine pictures
     * yields only its own.
     */
    private fun pics(a: Activity) = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5,
        R.id.imgPic6, R.id.imgPic7, R.id.imgPic8, R.id.imgPic9).mapNotNull { a.findViewById<View>(it) }

    /**
     * Picture tags hold the lowercased answer, so the right picture is the one whose tag equals
     * the shown word in lower case. first throws if none matches.
     */
    private fun pickRight(a: PicturePickActivity) =
        pics(a).first { it.tag == text(a, R.id.txtWord).lowercase() }.performClick()

    /** A topic game ends with its result; continue closes it. */
    private fun assertTopicGameEnds(game: Activity) {
        // The 4.5 s idle lets any delayed steps on the result screen run before continue is
        // pressed.
        assertEquals("WELL-DONE", text(game, R.id.textLargeMsg))
        idle(4500)
        game.findViewById<View>(R.id.btnCourseNext).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun actionsMenuStartsTheTopicGamesAndStickers() {
        val menu = start(ActionsActivity::class.java, "Animals")
        assertEquals("Animals", text(menu, R.id.form_title))
        // Each game button must start its own activity and pass the menu's topic extra through
        // unchanged.
        for ((id, cls) in listOf(R.id.btnMedium to GameMediumActivity::class.java, R.id.btnPicturePick to PicturePickActivity::class.java)) {
            menu.findViewById<View>(id).performClick()
            val started = shadowOf(menu).nextStartedActivity
            assertEquals(cls.name, started.component!!.className)
            assertEquals("Animals", started.getStringExtra("Topic"))
        }
        menu.findViewById<View>(R.id.btnStickers).performClick()
        assertEquals(MyStickersActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun exploreGamesPlayEveryTopicsWords() {
        val menu = start(ExploreActivity::class.java, null)
        menu.findViewById<View>(R.id.btnMedium).performClick()
        // Builds the game from the intent the menu just started, as the system would.
        val medium = Robolectric.buildActivity(GameMediumActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        assertEquals("Medium", text(medium, R.id.form_title))
        var timeouts = 0
        // No answer is ever given. Each 181 s idle counts as one round, and 40 caps the loop. The
        // expected 27 equals the number of distinct words picture pick shows below.
        while (medium.findViewById<View>(R.id.relCourseResult).visibility != View.VISIBLE && timeouts < 40) {
            idle(181_000)
            timeouts++
        }
        assertEquals(27, timeouts)

        menu.findViewById<View>(R.id.btnPicturePick).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        // Explore passes "-" as its topic, and the game then draws from several topics, as the
        // three words checked below show.
        assertEquals("-", intent.getStringExtra("Topic"))
        val pick = Robolectric.buildActivity(PicturePickActivity::class.java, intent).setup().get()
        assertEquals("Pick a picture", text(pick, R.id.form_title))
        val words = HashSet<String>()
        // Skips each word with nextWord and records what was shown. The set drops repeats, and 40
        // caps the loop if the result never shows.
        while (pick.findViewById<View>(R.id.relCourseResult).visibility != View.VISIBLE && words.size < 40) {
            words.add(text(pick, R.id.txtWord))
            pick.findViewById<View>(R.id.nextWord).performClick()
            idle(1000)
        }
        assertEquals(27, words.size)
        assertTrue(words.containsAll(listOf("A", "le chat", "la pomme")))
    }

    @Test
    fun charactersGridPlaysTheTappedLetter() {
        val played = ArrayList<DataSource>()
        // Asset descriptors have no path, so each source is named by its start offset; distinct
        // offsets tell the letters apart.
        DataSource.setFileDescriptorTransform { _, offset -> "fd@$offset" }
        // The provider is consulted once per data source, so played records each sound in the
        // order it was set.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(200, 0) }
        val screen = start(CharactersActivity::class.java, null)
        val grid = screen.findViewById<GridView>(R.id.gridView)
        val letters = (0 until grid.adapter.count).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.text).text.toString()
        }
        assertEquals(listOf("A", "B", "C", "D", "E", "F", "G", "H", "I"), letters)
        // Drops anything set up while the screen was built, so only the tapped letter's sound
        // remains.
        played.clear()
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1)
        val offsetB = app.assets.openFd("audio/letter_b.wav").use { it.startOffset }
        // If both letters shared an offset, the equality below could not tell B from A.
        assertTrue(offsetB != app.assets.openFd("audio/letter_a.wav").use { it.startOffset })
        assertEquals(listOf(DataSource.toDataSource("fd@$offsetB")), played)
        // Resets the global transform so later tests see plain data sources.
        DataSource.reset()
    }

    @Test
    fun gameMediumTopicRightPickScoresAndTheGameEnds() {
        val game = start(GameMediumActivity::class.java, "Food")
        val result = game.findViewById<View>(R.id.relCourseResult)
        // Each right pick adds 3 to both score and coins, so after round r both equal 3·r: 27
        // after round 9. In this game the tag "1" marks the right picture.
        for (round in 1..9) {
            assertEquals(View.INVISIBLE, result.visibility)
            // a second tap while the advance is pending neither scores nor advances again
            repeat(2) { pics(game).first { it.tag == "1" }.performClick() }
            assertEquals(3 * round, LessonProgress.getScore(app))
            assertEquals(3 * round, AppUtils.getCoins())
            // The advance runs on a background thread that posts to the main looper, so that
            // thread is joined first and the looper drained after.
            awaitAdvance()
            ShadowLooper.idleMainLooper()
        }
        assertEquals(View.VISIBLE, result.visibility)
        assertTopicGameEnds(game)
    }

    @Test
    fun picturePickRightScoresWrongIsTinted() {
        val game = start(PicturePickActivity::class.java, "Animals")
        val wrong = pics(game).first { it.tag != text(game, R.id.txtWord).lowercase() }
        wrong.performClick()
        // A wrong pick tints that picture and awards nothing.
        assertEquals(Color.parseColor("#F2A7A7"), (wrong.background as ColorDrawable).color)
        assertEquals(0, LessonProgress.getScore(app))
        assertEquals(0, AppUtils.getCoins())
        pickRight(game)
        // A right pick in this game adds 2 to score and coins.
        assertEquals(2, LessonProgress.getScore(app))
        assertEquals(2, AppUtils.getCoins())
        // next word during the 3 s delay: the question advances once
        game.findViewById<View>(R.id.nextWord).performClick()
        idle(3500)
        // roundIndex is 1 after the delay, so tapping next during the pending advance did not add
        // a second step.
        assertEquals(1, PicturePickActivity::class.java.getDeclaredField("roundIndex").apply { isAccessible = true }.get(game))
    }

    @Test
    fun picturePickSeventhRightGrantsAStickerAndTheGameEnds() {
        val game = start(PicturePickActivity::class.java, "Animals")
        // Seven right picks at 2 each make 14. No sticker exists before the seventh.
        repeat(7) {
            assertEquals(0, AppUtils.settings!!.getStickers().size)
            pickRight(game)
            idle(3000)
        }
        // The seventh right pick grants exactly one sticker.
        assertEquals(listOf("flower.png"), AppUtils.settings!!.getStickers().map { it.image })
        // A new Settings reading the same preferences shows the sticker was persisted, not just
        // held in memory.
        val stored = AppUtils.Settings(app.getSharedPreferences("settings", 0)).getStickers()
        assertEquals(listOf("Flower"), stored.map { it.name })
        val grid = start(MyStickersActivity::class.java, null).findViewById<GridView>(R.id.gridView)
        assertEquals("Flower", grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.text).text.toString())

        // The eighth word is skipped: the coin bonus container appears and the word changes, while
        // the score stays at 14.
        val word8 = text(game, R.id.txtWord)
        game.findViewById<View>(R.id.nextWord).performClick()
        idle(1000)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.coinbonusContainer).visibility)
        assertTrue(word8 != text(game, R.id.txtWord))
        assertEquals(14, LessonProgress.getScore(app))
        // The next right pick ends the game without adding a second sticker.
        pickRight(game)
        idle(3000)
        assertEquals(1, AppUtils.settings!!.getStickers().size)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.relCourseResult).visibility)
        assertTopicGameEnds(game)
    }

    @Test
    fun myStickersEmptyInfoGridAndDetail() {
        val empty = start(MyStickersActivity::class.java, null)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.relEmpty).visibility)

        // Two grants give two stickers in grant order, Flower then Heart.
        Rewards.grantBonus(app)
        Rewards.grantBonus(app)
        val screen = start(MyStickersActivity::class.java, null)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.relEmpty).visibility)
        val grid = screen.findViewById<GridView>(R.id.gridView)
        val rows = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        assertEquals(listOf("Flower", "Heart"), rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        // Glide decodes on its own threads; each picture replaces the 48 px placeholder, fit to 170 px.
        val images = rows.map { it.findViewById<ImageView>(R.id.image) }
        // Polls up to 50 times, sleeping so Glide's threads can decode and idling so their
        // main-thread callbacks land. It stops once both pictures are 170 px wide.
        for (i in 1..50) if (images.any { it.drawable?.intrinsicWidth != 170 }) { Thread.sleep(100); idle(100) }
        assertTrue(images.all { it.drawable.intrinsicWidth == 170 })

        grid.performItemClick(rows[1], 1, 1)
        val detail = screen.findViewById<View>(R.id.relDetail)
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals("Heart", text(screen, R.id.textInfo))
        // Tapping the picture leaves the detail open even after 1 s; only close hides it.
        screen.findViewById<View>(R.id.imgImage).performClick()
        idle(1000)
        assertEquals(View.VISIBLE, detail.visibility)
        screen.findViewById<View>(R.id.btnClose).performClick()
        assertEquals(View.INVISIBLE, detail.visibility)
    }

    @Test
    fun roundSetupRules() {
        val animals = AppUtils.loadTopicWords(app, "Animals")
        val plain = Round()
        // Four options with distinct French words, one of which is the given word.
        plain.setup(4, animals, animals[0])
        assertEquals(4, plain.options!!.size)
        assertEquals(4, plain.options!!.map { it.french }.distinct().size)
        assertTrue(plain.options!!.contains(animals[0]))

        val course = AppUtils.loadCourseWords(app, 2)
        val padded = Round()
        // The course list is tripled, so the pool holds each word three times. The padded round
        // still has 9 options, includes course[2] and marks it correct.
        padded.setupPadded(9, course + course + course, course[2])
        assertEquals(9, padded.options!!.size)
        assertTrue(padded.options!!.contains(course[2]))
        assertEquals(course[2], padded.correct)
    }
}
