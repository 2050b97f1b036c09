/*
 * Runs a quiz over the clues in assets. onCreate builds four buttons and shuffles the clues, and
 * showClue fills the buttons for clues[clueIndex]. answerClick checks each tap; after a right one
 * it advances clueIndex after one second, and after the last clue it calls showEnd. Each right
 * answer adds to the lesson score, the stored coins and this screen's own points.
 */
package com.norvotia.learnfrench

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import utils.FontLoader
import utils.LessonProgress
import java.util.Collections

/**
 * Shows an English description and four French words; the player picks the word it describes.
 * A right pick scores 2 and moves on, a wrong one is marked and the player picks again.
 */
class FindWordViaClueActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var clues: ArrayList<Clue>
    /**
     * Index into the shuffled clues of the one on screen; it moves only after a right answer.
     */
    private var clueIndex = 0
    /**
     * Points won in this run only; the score view shows the stored lesson score instead.
     */
    private var points = 0

    private lateinit var clueText: TextView
    private lateinit var scoreText: TextView
    private val optionButtons = ArrayList<Button>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_word)
        AppUtils.initialize(this)

        val bold = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        findViewById<TextView>(R.id.form_title).typeface = bold
        scoreText = findViewById(R.id.score)
        scoreText.typeface = bold
        clueText = findViewById(R.id.txtClue)
        clueText.typeface = FontLoader.loadTypeface("fonts/BubblegumSans-Regular.ttf", this)
        findViewById<TextView>(R.id.textLargeMsg).typeface = bold
        findViewById<TextView>(R.id.textSmallMsg).typeface = bold

        // The four option buttons; showClue() sets their words.
        val optionsLayout = findViewById<LinearLayout>(R.id.linOptions)
        for (i in 0 until 4) {
            val button = Button(this)
            button.typeface = bold
            button.isAllCaps = false
            button.setOnClickListener(this)
            optionsLayout.addView(button)
            optionButtons.add(button)
        }

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnCourseNext).setOnClickListener(this)

        // Needs at least four clues, since showClue indexes four words; with an empty file
        // clues[0] throws.
        clues = loadClues("content/clues.txt")
        Collections.shuffle(clues)
        updateScore()
        showClue()
    }

    /** The right word and three other clues' words, in random order. */
    private fun showClue() {
        val clue = clues[clueIndex]
        clueText.text = clue.description

        // Other clues are excluded by identity, so a clue that shares another's word can show that
        // word twice.
        val words = ArrayList(clues.filter { it !== clue }.map { it.word }.shuffled().take(3))
        words.add(clue.word)
        Collections.shuffle(words)

        for (i in 0 until 4) {
            optionButtons[i].text = words[i]
            // Resets the grey background that a wrong pick turned red.
            optionButtons[i].setBackgroundColor(Color.parseColor("#E0E0E0"))
            optionButtons[i].isEnabled = true
        }
    }

    private fun answerClick(button: Button) {
        // Matches by text, so any button showing the right word counts, e.g. a duplicate from
        // another clue.
        if (button.text.toString() == clues[clueIndex].word) {
            AppUtils.playSound(this, R.raw.correct)
            LessonProgress.addScore(this, 2)
            AppUtils.setCoins(AppUtils.getCoins() + 2)
            // setCoins changes memory only; syncCoins writes it.
            AppUtils.syncCoins(this)
            points += 2
            updateScore()

            // Buttons stay disabled until the next clue, so repeat taps cannot score again.
            for (b in optionButtons) b.isEnabled = false
            Handler().postDelayed({
                // After the last clue clueIndex equals clues.size, and showEnd runs instead.
                clueIndex++
                if (clueIndex < clues.size) showClue() else showEnd()
            }, 1000L)
        } else {
            // The wrong button stays enabled, so tapping it again replays the sound.
            button.setBackgroundColor(Color.parseColor("#F2A7A7"))
            AppUtils.playSound(this, R.raw.piano_do2)
        }
    }

    private fun showEnd() {
        findViewById<View>(R.id.relCourseResult).visibility = View.VISIBLE
        val largeMsg = findViewById<TextView>(R.id.textLargeMsg)
        largeMsg.text = "WELL-DONE"
        largeMsg.setTextColor(Color.rgb(46, 198, 70))
        // Only points from this run appear here, e.g. 5 clues right gives 10.
        findViewById<TextView>(R.id.textSmallMsg).text = getString(R.string.clues_points, points)
    }

    private fun updateScore() {
        scoreText.text = LessonProgress.getScore(this).toString()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Option buttons are made in code without ids, so they reach the else branch.
            R.id.backbutton, R.id.relBack, R.id.btnCourseNext -> finish()
            else -> answerClick(v as Button)
        }
    }

    /** Each line is "description|frenchWord"; lines starting with '#' are comments. */
    private fun loadClues(fileName: String): ArrayList<Clue> {
        val list = ArrayList<Clue>()
        assets.open(fileName).bufferedReader().useLines { lines ->
            for (line in lines) {
                if (line.startsWith("#") || line.isBlank()) continue
                // A line without '|' makes parts[1] throw; fields after the second are ignored.
                val parts = line.split('|')
                list.add(Clue(parts[0], parts[1]))
            }
        }
        return list
    }

    class Clue(val description: String, val word: String)
}
