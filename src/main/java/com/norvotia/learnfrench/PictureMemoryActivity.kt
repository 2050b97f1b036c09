/*
 * Runs the memory game. onCreate takes a course's words from the Intent's course_id, makes a
 * picture card and a word card for each, and shows them through CardAdapter. turnCard keeps the
 * first turned card in firstCard and judges the second against it. Redraws go through
 * notifyDataSetChanged, which rebinds every card from its open flag. When the last pair is found
 * the result panel shows, and its button opens WordGameNewActivity for the same course.
 */
package com.norvotia.learnfrench

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import utils.FontLoader
import utils.LessonProgress
import utils.Word

/**
 * Memory game of a lesson: a picture card and a word card for each word, face down. Two turned
 * cards of the same word stay open, others turn back. All pairs found moves the lesson to step 3.
 */
class PictureMemoryActivity : AppCompatActivity(), View.OnClickListener {

    /** One card: the word's picture, or the French word. */
    class Card(val word: Word, val picture: Boolean) {
        /**
         * Set by turnCard and reset by its delayed callback; the adapter draws from it alone.
         */
        var open = false
    }

    private var courseId = 0
    private lateinit var courseTitle: String
    private lateinit var cards: ArrayList<Card>
    private lateinit var adapter: CardAdapter
    /**
     * The open card waiting for a partner, or null between pairs.
     */
    private var firstCard: Card? = null
    private var pairsFound = 0
    /**
     * Number of words dealt, e.g. 4 course words with words_count 6 give 8 cards and 4 pairs.
     */
    private var pairCount = 0
    /**
     * True for the 800 ms that a wrong pair stays face up.
     */
    private var busy = false
    private lateinit var btnCourseNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_memory)
        // course_id and course_title are required; a missing extras bundle or title throws.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!
        val wordsCount = intent.extras!!.getInt("words_count", 6)

        val font = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = font
        title.text = courseTitle
        val score = findViewById<TextView>(R.id.score)
        score.typeface = font
        score.text = LessonProgress.getScore(this).toString()
        findViewById<TextView>(R.id.textLargeMsg).typeface = font
        findViewById<TextView>(R.id.textSmallMsg).typeface = font
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = font
        for (id in intArrayOf(R.id.backbutton, R.id.relBack, R.id.btnCourseNext)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // Up to words_count of the course's words, two cards each, shuffled.
        val words = AppUtils.loadCourseWords(this, courseId)
        Collections.shuffle(words)
        cards = ArrayList()
        for (word in words.take(wordsCount)) {
            cards.add(Card(word, true))
            cards.add(Card(word, false))
        }
        // With no course words this is 0 and no card exists, so the result never shows.
        pairCount = cards.size / 2
        Collections.shuffle(cards)

        adapter = CardAdapter(this, cards)
        val grid = findViewById<GridView>(R.id.gridView)
        grid.adapter = adapter
        grid.setOnItemClickListener { _, _, position, _ -> turnCard(cards[position]) }
    }

    /** Taps are ignored on open cards and while a wrong pair waits to turn back. */
    private fun turnCard(card: Card) {
        if (busy || card.open) return
        card.open = true
        adapter.notifyDataSetChanged()
        val first = firstCard
        if (first == null) {
            firstCard = card
            return
        }
        // Cleared before judging, so the next tap always starts a new pair.
        firstCard = null
        // Cards match by the same Word object, which only the two cards made for one word share.
        if (first.word === card.word) {
            pairsFound++
            if (pairsFound == pairCount) showCourseResult()
        } else {
            // Both cards stay shown for 800 ms, then close together.
            busy = true
            Handler().postDelayed({
                first.open = false
                card.open = false
                busy = false
                adapter.notifyDataSetChanged()
            }, 800)
        }
    }

    private fun showCourseResult() {
        AppUtils.showSuccessResult(this, btnCourseNext)
        // Step 3 is set only if courseId is above what getLastCompletedCourse returns.
        if (courseId > LessonProgress.getLastCompletedCourse(this)) LessonProgress.setCourseStep(this, 3)
        YoYo.with(Techniques.BounceIn)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(700)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    private fun openWordGame() {
        val intent = Intent(this, WordGameNewActivity::class.java)
        // With NO_HISTORY the word game leaves the back stack once the player moves away from it;
        // this screen stays below it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            R.id.btnCourseNext -> openWordGame()
        }
    }

    /** A face-down card shows the card back; an open one its picture, or its word. */
    private inner class CardAdapter(context: Context, private val items: ArrayList<Card>) :
        ArrayAdapter<Card>(context, R.layout.row_grid, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: layoutInflater.inflate(R.layout.row_grid, parent, false)
            val card = items[position]
            val image = row.findViewById<ImageView>(R.id.image)
            val text = row.findViewById<TextView>(R.id.text)
            // Only an open word card shows text, so a recycled row never keeps an old word.
            text.text = if (card.open && !card.picture) card.word.french else ""
            when {
                // Every branch also sets the image, so a reused row is fully redrawn.
                !card.open -> AppUtils.loadImage(this@PictureMemoryActivity, image, R.drawable.world_title_0, 150, 150)
                card.picture -> AppUtils.loadImage(this@PictureMemoryActivity, image, card.word.imageName, 150, 150)
                else -> AppUtils.loadImage(this@PictureMemoryActivity, image, R.drawable.world_title_1, 150, 150)
            }
            return row
        }
    }
}
