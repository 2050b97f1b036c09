/*
 * Runs the lesson's final check. onCreate loads the course words twice, one list as the rounds'
 * answers and one as the option pool, and startGame builds one Round per word. nextRound shows
 * each round's picture and four options, tagging the right one. pickOption scores a tagged tap and
 * calls nextRound after one second. After the last round showCourseResult judges all rounds
 * together, and btnCourseNext either closes the screen or starts a new game from the same lists.
 */
package com.norvotia.learnfrench

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import utils.FontLoader
import utils.LessonProgress
import utils.Round
import utils.Word

/**
 * Last game of a lesson: the picture of each course word, and four French words to pick from.
 * Every word found completes the lesson; a wrong or skipped word means trying again.
 */
class WordGameNewActivity : AppCompatActivity(), View.OnClickListener {

    private var courseId = 0
    private lateinit var courseTitle: String
    private lateinit var words: ArrayList<Word>
    /**
     * Loaded separately from words, so shuffling one list never reorders the other.
     */
    private lateinit var pool: ArrayList<Word>
    /**
     * Set when the pool was padded with repeats; rounds then use setupPadded.
     */
    private var poolPadded = false
    private val rounds = ArrayList<Round>()
    /**
     * Starts at -1 so that the first nextRound moves to round 0.
     */
    private var roundIndex = -1
    /**
     * Decides whether btnCourseNext closes the screen or restarts.
     */
    private var allCorrect = false
    /**
     * True between a right pick and the next round, so options and Next are ignored for that
     * second.
     */
    private var advancing = false
    private lateinit var optionButtons: List<Button>
    private lateinit var scoreText: TextView
    private lateinit var btnCourseNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_game)
        AppUtils.initialize(this)
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!

        val font = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = font
        title.text = courseTitle
        scoreText = findViewById(R.id.score)
        scoreText.typeface = font
        findViewById<TextView>(R.id.textLargeMsg).typeface = font
        findViewById<TextView>(R.id.textSmallMsg).typeface = font
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = font
        for (id in intArrayOf(R.id.backbutton, R.id.relBack, R.id.nextWord, R.id.btnCourseNext)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // Four option buttons, between the picture and Next.
        val options = findViewById<LinearLayout>(R.id.linOptions)
        optionButtons = List(4) { i ->
            val button = Button(this)
            button.typeface = font
            button.setTextColor(Color.WHITE)
            button.setOnClickListener { v -> pickOption(v) }
            options.addView(button, i + 1, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 56)))
            button
        }

        words = AppUtils.loadCourseWords(this, courseId)
        pool = AppUtils.loadCourseWords(this, courseId)
        // Pads the option pool to four words, as GameMedium does.
        if (pool.size < 4) {
            poolPadded = true
            var idx = 0
            // Repeats course words in order until there are four, e.g. words a, b give a, b, a, b;
            // with no course words at all, words[0] throws.
            while (pool.size < 4) {
                pool.add(words[idx])
                idx++
                if (idx >= words.size) idx = 0
            }
        }
        updateScore()
        startGame()
    }

    /** One round per course word, in a new order. */
    private fun startGame() {
        roundIndex = -1
        allCorrect = false
        Collections.shuffle(words)
        rounds.clear()
        for (word in words) {
            // Reshuffled per round, so each round gets the pool in a new order.
            Collections.shuffle(pool)
            val round = Round()
            if (poolPadded) round.setupPadded(4, pool, word) else round.setup(4, pool, word)
            rounds.add(round)
        }
        nextRound()
    }

    private fun nextRound() {
        findViewById<View>(R.id.relCourseResult).visibility = View.INVISIBLE
        // After the last round roundIndex stays at rounds.size - 1, so further calls land in the
        // else branch.
        if (roundIndex < rounds.size - 1) {
            roundIndex++
            advancing = false
            val round = rounds[roundIndex]
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgWord), round.correct!!.imageName, 180, 180)
            // As in GameMedium, the right option's tag is "1", the others' "0".
            for (i in optionButtons.indices) {
                // Every round needs four options, one per button.
                val word = round.options!![i]
                optionButtons[i].text = word.french
                // Matches on French text ignoring case, so a repeat of the right word in a padded
                // pool is tagged "1" too.
                optionButtons[i].tag = if (word.french.equals(round.correct!!.french, ignoreCase = true)) "1" else "0"
                optionButtons[i].setBackgroundResource(R.drawable.button_bgr_green)
            }
        } else {
            // Rounds skipped with Next never get setCorrect(true), so any skip fails the lesson.
            allCorrect = rounds.all { it.isCorrect }
            showCourseResult(allCorrect)
        }
    }

    /** A right pick scores and moves on; a wrong one is tinted red and the player picks again. */
    private fun pickOption(v: View) {
        if (advancing) return
        val round = rounds[roundIndex]
        if (v.tag == "1") {
            AppUtils.playSound(this, R.raw.correct)
            LessonProgress.addScore(this, 2)
            AppUtils.setCoins(AppUtils.getCoins() + 2)
            AppUtils.syncCoins(this)
            round.setCorrect(true)
            updateScore()
            // Set before the delay, so a second tap during it scores nothing more.
            advancing = true
            Handler().postDelayed({ nextRound() }, 1000)
        } else {
            // A colour replaces the green drawable until nextRound sets it again.
            v.setBackgroundColor(Color.rgb(215, 20, 27))
            AppUtils.playSound(this, R.raw.piano_do2)
        }
    }

    private fun updateScore() {
        scoreText.text = LessonProgress.getScore(this).toString()
    }

    private fun showCourseResult(success: Boolean) {
        findViewById<View>(R.id.relCourseResult).visibility = View.VISIBLE
        val largeText = findViewById<TextView>(R.id.textLargeMsg)
        val smallText = findViewById<TextView>(R.id.textSmallMsg)
        if (success) {
            AppUtils.showSuccessResult(this, btnCourseNext)
            // The lesson is passed: CourseActivity then opens the next one.
            if (courseId > LessonProgress.getLastCompletedCourse(this)) LessonProgress.completeCourse(this, courseId)
        } else {
            // Also reached after a skip; btnCourseNext keeps its listener, which restarts the game
            // because allCorrect is false.
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_red)
            btnCourseNext.text = "Try again"
            largeText.text = "FAIL"
            smallText.text = "You have to pass all words"
            largeText.setTextColor(Color.rgb(215, 20, 27))
            AppUtils.playSound(this, R.raw.fail)
        }
        YoYo.with(Techniques.BounceIn)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(700)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            // Next skips the word, which then stays not found.
            R.id.nextWord -> if (!advancing) nextRound()
            // startGame reshuffles words and pool and rebuilds every round; nextRound then hides
            // the result panel.
            R.id.btnCourseNext -> if (allCorrect) finish() else startGame()
        }
    }
}
