/*
 * Drives LibraryActivity and SentencesActivity under Robolectric. It checks the library's two
 * coloured rows, the sentences list with its section labels, and the detail panel's pronounce,
 * record and playback buttons. Each sentences test first calls openPhrase1, which installs the
 * MediaPlayer shadow hooks, builds the activity and opens list row 1, so the phrase under test is
 * the first one after the label row. Clicks go through tap, which drains the main looper so posted
 * callbacks run before the asserts. idle with a duration moves the shadow clock forward, so a 200
 * ms sample can complete or a scheduled error can fire. The players list gathers every MediaPlayer
 * the app creates, which lets tests count playback attempts.
 */
package com.norvotia.learnfrench

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.norvotia.learnfrench.SentencesActivity.SpeakingPhrase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the create listener set in openPhrase1. Its size tells a repeated tap on a running
     * sample apart from a fresh play that built a new player.
     */
    private val players = ArrayList<MediaPlayer>()
    private lateinit var a: SentencesActivity
    private fun list() = a.findViewById<ListView>(R.id.lstList)
    /**
     * getChildAt indexes laid-out children, not adapter positions. The two match here only because
     * the list is never scrolled.
     */
    private fun row(i: Int) = list().getChildAt(i)
    private fun View.v(id: Int) = findViewById<View>(id)
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun text(id: Int) = a.window.decorView.t(id)
    private fun tap(id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /**
     * With the default 0 it runs only tasks already due. A positive value advances the paused main
     * looper's clock, which is how a 200 ms sample gets to finish.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun rel1() = row(1).v(R.id.relPhrase)
    /**
     * The row's tag holds the phrase item, so the playing flag is read from the model rather than
     * from the view's look.
     */
    private fun phrase() = rel1().tag as SpeakingPhrase

    private fun openPhrase1() {
        // Every data source then reports a 200 ms duration and no preparation delay, so a sample
        // completes within idle(300). These hooks must be set before the activity creates any
        // player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        ShadowMediaPlayer.setCreateListener { p, _ -> players.add(p) }
        a = Robolectric.buildActivity(SentencesActivity::class.java).setup().get()
        idle()
        // Row 0 is a section label, so row 1 is the first phrase; clicking it fills the detail
        // panel.
        rel1().performClick()
        idle()
    }

    @Test
    fun libraryRowsAndRow1() {
        val lib = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        idle()
        val rows = lib.findViewById<ListView>(R.id.lstList)
        assertEquals(2, rows.childCount)
        // The colour literals carry full alpha in the top byte, so toInt gives the same signed
        // ARGB int that the drawable reports.
        listOf("Most commonly used sentences" to 0xFF94BB12, "Find the word based on the description" to 0xFF1BDB9B)
            .forEachIndexed { i, (title, colour) ->
                assertEquals(title, rows.getChildAt(i).t(R.id.txtTitle))
                val bg = rows.getChildAt(i).v(R.id.relContainer).background
                assertEquals(colour.toInt(), (bg as GradientDrawable).color!!.defaultColor)
            }
        // a recycled row opens its new item
        val recycled = rows.adapter.getView(0, rows.getChildAt(1), rows)
        recycled.v(R.id.relContainer).performClick()
        assertEquals(SentencesActivity::class.java.name, shadowOf(lib).nextStartedActivity.component!!.className)
    }

    @Test
    fun sentencesListAndDetail() {
        openPhrase1()
        // The count covers label rows as well as phrase rows, such as the labels at positions 0
        // and 5.
        assertEquals(15, list().adapter.count)
        assertEquals(View.VISIBLE, row(0).v(R.id.txtLabel).visibility)
        assertEquals(View.INVISIBLE, row(0).v(R.id.relPhrase).visibility)
        assertEquals("Greetings", row(0).t(R.id.txtLabel))
        assertEquals("Bonjour", row(1).t(R.id.txtPhrase))
        assertEquals("Hello", row(1).t(R.id.txtSubPhrase))
        // Position 5 may not be laid out, so its view is built straight from the adapter instead
        // of read from the list's children.
        assertEquals("Polite words", list().adapter.getView(5, null, list()).t(R.id.txtLabel))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relSpeakingDetail).visibility)
        assertEquals("Bonjour", text(R.id.txtText))
    }

    @Test
    fun pronounceMarksRowUntilDone() {
        openPhrase1()
        tap(R.id.btnPronounce)
        tap(R.id.btnPronounce) // one sample at a time
        // The repeated tap while the sample was playing made no second player.
        assertEquals(1, players.size)
        assertTrue(phrase().playing)
        // While playing, the phrase row shows one background colour. After idle(300) the 200 ms
        // sample has completed and the row switches to the other colour.
        assertEquals(0xFF91D113.toInt(), (rel1().background as ColorDrawable).color)
        idle(300)
        assertFalse(phrase().playing)
        assertEquals(0xFF757577.toInt(), (rel1().background as ColorDrawable).color)
    }

    @Test
    fun pronounceFailuresAllowRetry() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        // With no active network the app does not try to stream: it shows a toast, creates no
        // player, and the row never enters the playing state.
        shadowOf(cm).setActiveNetworkInfo(null)
        openPhrase1()
        tap(R.id.btnPronounce)
        assertEquals("Internet unavailable!", ShadowToast.getTextOfLatestToast())
        assertTrue(players.isEmpty())
        assertFalse(phrase().playing)
        // Restores the saved network for the retry. From now on, each player reports an error 50
        // ms into the 200 ms clip.
        shadowOf(cm).setActiveNetworkInfo(net)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0).apply { scheduleErrorAtOffset(50, 1, 0) } }
        tap(R.id.btnPronounce)
        assertTrue(phrase().playing)
        idle(100) // the stream fails
        assertFalse(phrase().playing)
        // Two players in total, the failed one and a new one for this tap, so the error cleared
        // the one-sample-at-a-time guard.
        tap(R.id.btnPronounce)
        assertEquals(2, players.size)
        assertTrue(phrase().playing)
    }

    @Test
    fun recordAsksPermission() {
        openPhrase1()
        // Compared by identity, since a new request object is recorded only when the activity asks
        // again.
        val before = shadowOf(a).lastRequestedPermission
        tap(R.id.btnRecord)
        assertNotSame(before, shadowOf(a).lastRequestedPermission)
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions)
        assertEquals("Record", text(R.id.btnRecord))
        // Without the permission, no recorder exists and the button keeps its idle label.
        assertNull(recorder())
    }

    /**
     * Reads the private recorder field by reflection. A null value means no recording is in
     * progress.
     */
    private fun recorder() = SentencesActivity::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(a) as MediaRecorder?

    @Test
    fun recordAndPlayBack() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openPhrase1()
        // For phrase 1 the recorder targets el_sentences/commonly_used_1.3gp under the app's
        // external files directory; phrase 2 later uses the _2 file.
        val path = File(a.getExternalFilesDir(null), "el_sentences/commonly_used_1.3gp").absolutePath
        tap(R.id.btnPlayRecording) // no recording yet
        assertTrue(players.isEmpty())
        tap(R.id.btnRecord)
        assertEquals("Stop Rec", text(R.id.btnRecord))
        // Keeps the shadow, which still reports the released state after the app stops recording.
        val rec = shadowOf(recorder()!!)
        assertEquals(path, rec.outputPath)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.state)
        tap(R.id.btnRecord)
        assertEquals("Record", text(R.id.btnRecord))
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.state)
        File(path).apply { parentFile!!.mkdirs(); createNewFile() } // the shadow writes no file
        tap(R.id.btnPlayRecording)
        assertEquals("Stop", text(R.id.btnPlayRecording))
        // Playback reads exactly the file that the recorder was given.
        assertEquals(DataSource.toDataSource(path), shadowOf(players.single()).dataSource)
        tap(R.id.btnPlayRecording) // stops
        assertEquals("Play Rec", text(R.id.btnPlayRecording))
        // A second play builds a new player. Once the 200 ms sample completes, the label resets,
        // leaving two players in all.
        tap(R.id.btnPlayRecording)
        assertEquals("Stop", text(R.id.btnPlayRecording))
        idle(300)
        assertEquals("Play Rec", text(R.id.btnPlayRecording))
        assertEquals(2, players.size)
    }

    @Test
    fun anotherPhraseStopsRecordingAndPlayback() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openPhrase1()
        tap(R.id.btnRecord)
        val rec = shadowOf(recorder()!!)
        // Selecting phrase 2 mid-recording releases the recorder and clears the field.
        row(2).v(R.id.relPhrase).performClick()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.state)
        assertNull(recorder())
        // Phrase 2 is now selected, so Play Rec opens its file.
        File(a.getExternalFilesDir(null), "el_sentences/commonly_used_2.3gp").apply { parentFile!!.mkdirs(); createNewFile() }
        tap(R.id.btnPlayRecording)
        assertEquals("Stop", text(R.id.btnPlayRecording))
        // Switching back to phrase 1 ends playback: the label resets and the only player reaches
        // END, which means it was released.
        rel1().performClick()
        assertEquals("Play Rec", text(R.id.btnPlayRecording))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
    }
}
