/*
 * Runs a word-to-picture quiz: each question shows one French word over nine picture buttons, and
 * the player taps the picture whose tag matches the word. onCreate reads the mode from the intent,
 * which is either a single topic or a course step. It loads the words into questionList and
 * optionPool and builds one Round per word. showNextQuestion then steps roundIndex through rounds,
 * and showQuestion fills the grid for each step. A right pick awards points and posts a delayed
 * advance on nextHandler; the next-word button advances through an animation chain instead. After
 * the last Round, showResult shows success or failure, and btnCourseNext either continues the
 * course or replays the words through startNewRound.
 */
package com.norvotia.learnfrench

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import utils.FontLoader
import utils.LessonProgress
import utils.Round
import utils.Rewards
import utils.TopicType
import utils.Word
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Listens to clicks from all nine picture buttons, the back controls, the next-word, listen and
 * course-next buttons, and routes each by view id in onClick.
 */
class PicturePickActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created only in loadAd and released in onDestroy; it stays null if construction throws
     * before the assignment.
     */
    private var adView: AdView? = null

    private var topic: String = ""
    /**
     * Index into rounds of the question on screen. It is -1 before the first question so that the
     * first showNextQuestion increments it to 0.
     */
    private var roundIndex = 0
    /**
     * Counts right picks in the current game; startNewRound resets it. In topic mode, reaching
     * exactly 7 grants the bonus once.
     */
    private var correctCount = 0
    private var advancing = false
    private var initialized = false
    private lateinit var currentQuestion: Word
    /**
     * Words asked as questions, one Round each, reshuffled at the start of every game.
     */
    private lateinit var questionList: ArrayList<Word>
    /**
     * Candidate pictures for each Round. It is loaded separately from questionList, so padding it
     * in course mode leaves the question count unchanged.
     */
    private lateinit var optionPool: ArrayList<Word>
    private lateinit var rounds: ArrayList<Round>
    private var timeLimit = 10000
    private val maxPoints = 100
    private val optionCount = 9
    /**
     * Holds only the delayed advance posted after a right pick, so cancelHandlers can remove it.
     */
    private var nextHandler: Handler? = null
    private var bonusHandler: Handler? = null
    private var timerHandler: Handler? = null

    private var fromCourse = false
    private var courseId = 0
    /**
     * Decides what btnCourseNext does: continue when true, replay when false. Topic mode sets it
     * true at the end of every game.
     */
    private var allCorrect = false
    /**
     * True when a course had fewer than optionCount words and optionPool was topped up with
     * repeats; Rounds are then built with setupPadded.
     */
    private var needsPadding = false
    private var courseTitle: String = ""

    private lateinit var wordText: TextView
    private lateinit var scoreText: TextView
    private lateinit var correctLabel: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var overlay: RelativeLayout
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextCourseButton: Button
    private lateinit var starImage: ImageView
    private var marqueeText: TextView? = null

    private lateinit var picButton1: ImageButton
    private lateinit var picButton2: ImageButton
    private lateinit var picButton3: ImageButton
    private lateinit var picButton4: ImageButton
    private lateinit var picButton5: ImageButton
    private lateinit var picButton6: ImageButton
    private lateinit var picButton7: ImageButton
    private lateinit var picButton8: ImageButton
    private lateinit var picButton9: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picturepick)

        topic = ""
        // Extras must be present, or the !! throws. Without the flag, the screen runs in topic
        // mode.
        if (intent.getExtras()!!.containsKey("called_from_course")) {
            fromCourse = intent.getExtras()!!.getBoolean("called_from_course")
        }

        // Course mode needs course_id and course_title, and topic mode needs Topic. Each required
        // string is asserted non-null.
        timeLimit = if (fromCourse) {
            courseId = intent.getExtras()!!.getInt("course_id")
            courseTitle = intent.getExtras()!!.getString("course_title")!!
            45000
        } else {
            topic = intent.getExtras()!!.getString("Topic")!!
            10000
        }

        roundIndex = -1
        correctCount = 0
        advancing = false
        initialized = false

        wordText = findViewById(R.id.txtWord)
        scoreText = findViewById(R.id.score)
        progressBar = findViewById(R.id.progressBar)
        correctLabel = findViewById(R.id.correctText)

        val formTitle = findViewById<TextView>(R.id.form_title)
        formTitle.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)

        val title: String?
        if (!fromCourse) {
            // Any topic other than "-" must match a TopicType constant name exactly, since valueOf
            // throws IllegalArgumentException for unknown names.
            title = if (!topic.equals("-", ignoreCase = true)) {
                TopicType.valueOf(topic).displayName()
            } else {
                "Pick a picture"
            }
        } else {
            title = intent.getExtras()!!.getString("course_title")
        }
        formTitle.text = title

        overlay = findViewById(R.id.relOverlay)
        overlay.visibility = View.INVISIBLE

        starImage = findViewById(R.id.star1)
        marqueeText = findViewById(R.id.textMarquee)
        marqueeText?.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        marqueeText?.isSelected = true

        wordText.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)

        picButton1 = findViewById(R.id.imgPic1)
        picButton2 = findViewById(R.id.imgPic2)
        picButton3 = findViewById(R.id.imgPic3)
        picButton4 = findViewById(R.id.imgPic4)
        picButton5 = findViewById(R.id.imgPic5)
        picButton6 = findViewById(R.id.imgPic6)
        picButton7 = findViewById(R.id.imgPic7)
        picButton8 = findViewById(R.id.imgPic8)
        picButton9 = findViewById(R.id.imgPic9)

        picButton1.setOnClickListener(this)
        picButton2.setOnClickListener(this)
        picButton3.setOnClickListener(this)
        picButton4.setOnClickListener(this)
        picButton5.setOnClickListener(this)
        picButton6.setOnClickListener(this)
        picButton7.setOnClickListener(this)
        picButton8.setOnClickListener(this)
        picButton9.setOnClickListener(this)
        // The back icon and its surrounding layout share one handler, so a tap on either exits.
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.nextWord).setOnClickListener(this)
        findViewById<Button>(R.id.nextWord).setTypeface(
            FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        )
        findViewById<ImageButton>(R.id.btnListen).setOnClickListener(this)

        // Must run before showNextQuestion, which changes the visibility of courseResultLayout and
        // would fail if that view were still unassigned.
        initCourseResultViews()
        initCourseNextButton()

        if (!fromCourse) {
            optionPool = AppUtils.loadTopicWords(this, topic)
            questionList = AppUtils.loadTopicWords(this, topic)
        } else {
            optionPool = AppUtils.loadCourseWords(this, courseId)
            questionList = AppUtils.loadCourseWords(this, courseId)
            needsPadding = false
            // Small courses repeat their own words until every picture slot has an option
            if (optionPool.size < optionCount) {
                needsPadding = true
                // Worked example: with 6 course words, needed is 3, and questionList[0], [1] and
                // [2] are appended. With 2 words, needed is 7, and idx wraps 0,1,0,1,0,1,0.
                // questionList is not shuffled yet here, and it must hold at least one word.
                var idx = 0
                var needed = optionCount - optionPool.size
                while (needed > 0) {
                    optionPool.add(questionList[idx])
                    idx++
                    if (idx >= questionList.size) idx = 0
                    needed--
                }
            }
        }

        // One Round per word, so a game has exactly questionList.size questions in shuffled
        // order. startNewRound() rebuilds them the same way.
        Collections.shuffle(questionList)
        rounds = ArrayList()
        for (i in 0 until questionList.size) {
            // optionPool is reshuffled before each Round is built.
            Collections.shuffle(optionPool)
            currentQuestion = questionList[i]
            val q = Round()
            if (fromCourse && needsPadding) {
                q.setupPadded(optionCount, optionPool, currentQuestion)
            } else {
                q.setup(optionCount, optionPool, currentQuestion)
            }
            rounds.add(q)
        }

        // Shows the stored score from LessonProgress, not the per-game correctCount.
        updateScore()
        showNextQuestion()
        loadAd()
    }

    private fun initCourseResultViews() {
        courseResultLayout = findViewById(R.id.relCourseResult)

        findViewById<TextView>(R.id.correctText).typeface =
            FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        findViewById<TextView>(R.id.bonusText).typeface =
            FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)

        // The wrong icon starts hidden. Only its image is preloaded here.
        findViewById<View>(R.id.wrongicon).visibility = View.GONE
        AppUtils.loadImage(this, findViewById(R.id.scoreicon), R.drawable.favorite, 80, 80)
        AppUtils.loadImage(this, findViewById(R.id.wrongicon), R.drawable.wrongface, 120, 120)

        // Loads the star from the app's assets folder through Glide, showing the loading drawable
        // while it loads or if it fails.
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(150, 150))
            .into(starImage)

        AppUtils.hideView(findViewById(R.id.coinbonusContainer))
        AppUtils.resetView(findViewById(R.id.nextWord))
    }

    private fun initCourseNextButton() {
        findViewById<TextView>(R.id.textLargeMsg).typeface =
            FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        findViewById<TextView>(R.id.textSmallMsg).typeface =
            FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)

        nextCourseButton = findViewById(R.id.btnCourseNext)
        nextCourseButton.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        nextCourseButton.setOnClickListener(this)
    }

    /**
     * Resets the shared view state before every step: the card is shown, the buttons are
     * re-enabled at full alpha, and the overlay and result panel are hidden.
     */
    private fun showNextQuestion() {
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        enablePictureButtons()
        overlay.visibility = View.INVISIBLE
        courseResultLayout.visibility = View.INVISIBLE

        // With 5 rounds, roundIndex 0..3 moves to the next question. At 4 the test 4 < 4 fails and
        // the result is shown.
        if (roundIndex < rounds.size - 1) {
            advancing = false
            roundIndex++
            showQuestion()
            return
        }

        // Topic mode always ends in success. Course mode passes only if every Round was marked
        // correct, and only course mode marks them.
        allCorrect = true
        if (!fromCourse) {
            showResult(true)
        } else {
            for (q in rounds) {
                if (!q.isCorrect) allCorrect = false
            }
            showResult(allCorrect)
        }
    }

    /**
     * Replays the same words in a new order with fresh options.
     */
    private fun startNewRound() {
        // Resets the game state before rebuilding, so the first showNextQuestion goes from -1 to
        // Round 0 and allCorrect cannot carry over a previous success.
        correctCount = 0
        roundIndex = -1
        allCorrect = false
        updateScore()

        Collections.shuffle(questionList)
        // The old Rounds are discarded, so any isCorrect marks from the failed attempt are lost,
        // and a pass needs every word right again.
        rounds.clear()

        for (i in 0 until questionList.size) {
            Collections.shuffle(optionPool)
            currentQuestion = questionList[i]
            val q = Round()
            if (fromCourse && needsPadding) {
                q.setupPadded(optionCount, optionPool, currentQuestion)
            } else {
                q.setup(optionCount, optionPool, currentQuestion)
            }
            rounds.add(q)
        }

        showNextQuestion()
    }

    /**
     * Shows the result panel over the quiz. The stage's outcome is decided by success, not by
     * correctCount.
     */
    private fun showResult(success: Boolean) {
        courseResultLayout.visibility = View.VISIBLE

        if (success) {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
            // The continue button stays hidden for 3 seconds, then is made visible as its
            // bounce-in animation starts. This Handler is not stored, so cancelHandlers cannot
            // remove it.
            nextCourseButton.visibility = View.INVISIBLE
            nextCourseButton.setBackgroundResource(R.drawable.button_bgr_green)
            nextCourseButton.text = "CONTINUE"

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(1000L)
                        .repeat(0)
                        .onStart {
                            nextCourseButton.visibility = View.VISIBLE
                        }
                        .playOn(nextCourseButton)
                }
            }, 3000L)

            findViewById<TextView>(R.id.textLargeMsg).text = "WELL-DONE"
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            AppUtils.playSound(this, R.raw.clapping)

            // Course progress is written only when this course is beyond the last completed one,
            // so replaying an earlier course leaves progress untouched.
            if (fromCourse && courseId > LessonProgress.getLastCompletedCourse(this)) {
                LessonProgress.setCourseStep(this, 2)
            }

            val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti)
            AppUtils.showConfetti(konfettiView)
        } else {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface, 200, 200)
            nextCourseButton.setBackgroundResource(R.drawable.button_bgr_red)
            nextCourseButton.text = "Try again"

            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            AppUtils.playSound(this, R.raw.fail)
        }

        // Runs in both outcomes: the cup or sad-face image bounces in over 700 ms.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(700L)
            .repeat(0)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Course mode starts the picture-memory stage with the same course id and title and a fixed
     * words_count of 6. This activity is not finished here. Topic mode simply closes the screen.
     */
    private fun continueCourse() {
        if (fromCourse) {
            val intent = Intent(this, PictureMemoryActivity::class.java)
            // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history stack once
            // the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("words_count", 6)
            intent.putExtra("course_title", courseTitle)
            startActivity(intent)
        } else {
            finish()
        }
    }

    /**
     * Removes any pending advance first, so a delayed showNextQuestion from the previous question
     * cannot skip this one.
     */
    private fun showQuestion() {
        cancelHandlers()
        wordText.text = rounds[roundIndex].correct!!.french

        // Clears the red tint that a wrong pick left on a button in the previous question.
        picButton1.setBackgroundColor(Color.TRANSPARENT)
        picButton2.setBackgroundColor(Color.TRANSPARENT)
        picButton3.setBackgroundColor(Color.TRANSPARENT)
        picButton4.setBackgroundColor(Color.TRANSPARENT)
        picButton5.setBackgroundColor(Color.TRANSPARENT)
        picButton6.setBackgroundColor(Color.TRANSPARENT)
        picButton7.setBackgroundColor(Color.TRANSPARENT)
        picButton8.setBackgroundColor(Color.TRANSPARENT)
        picButton9.setBackgroundColor(Color.TRANSPARENT)

        // options must hold at least 9 words. Index 0..8 maps to picButton1..picButton9.
        AppUtils.loadImage(this, picButton1, rounds[roundIndex].options!![0].imageName, 180, 180)
        AppUtils.loadImage(this, picButton2, rounds[roundIndex].options!![1].imageName, 180, 180)
        AppUtils.loadImage(this, picButton3, rounds[roundIndex].options!![2].imageName, 180, 180)
        AppUtils.loadImage(this, picButton4, rounds[roundIndex].options!![3].imageName, 180, 180)
        AppUtils.loadImage(this, picButton5, rounds[roundIndex].options!![4].imageName, 180, 180)
        AppUtils.loadImage(this, picButton6, rounds[roundIndex].options!![5].imageName, 180, 180)
        AppUtils.loadImage(this, picButton7, rounds[roundIndex].options!![6].imageName, 180, 180)
        AppUtils.loadImage(this, picButton8, rounds[roundIndex].options!![7].imageName, 180, 180)
        AppUtils.loadImage(this, picButton9, rounds[roundIndex].options!![8].imageName, 180, 180)

        // Each tag holds the lowercased French word of its picture, and answer_click compares it
        // to wordText. Repeated words in a padded pool give equal tags, so any of those pictures
        // counts as right.
        picButton1.tag = rounds[roundIndex].options!![0].french.lowercase(Locale.getDefault())
        picButton2.tag = rounds[roundIndex].options!![1].french.lowercase(Locale.getDefault())
        picButton3.tag = rounds[roundIndex].options!![2].french.lowercase(Locale.getDefault())
        picButton4.tag = rounds[roundIndex].options!![3].french.lowercase(Locale.getDefault())
        picButton5.tag = rounds[roundIndex].options!![4].french.lowercase(Locale.getDefault())
        picButton6.tag = rounds[roundIndex].options!![5].french.lowercase(Locale.getDefault())
        picButton7.tag = rounds[roundIndex].options!![6].french.lowercase(Locale.getDefault())
        picButton8.tag = rounds[roundIndex].options!![7].french.lowercase(Locale.getDefault())
        picButton9.tag = rounds[roundIndex].options!![8].french.lowercase(Locale.getDefault())
    }

    /**
     * Shows the stored running total rather than points from this game alone.
     */
    private fun updateScore() {
        scoreText.text = LessonProgress.getScore(this).toString()
    }

    /**
     * Also reached from onClick for every picture button. view must carry a tag, because
     * showQuestion sets one on all nine.
     */
    fun answer_click(view: View) {
        val tag = view.tag.toString()

        // Compares without case, so a tag of "chat" matches "Chat" shown in wordText.
        if (tag.equals(wordText.text.toString(), ignoreCase = true)) {
            marqueeText?.visibility = View.INVISIBLE
            AppUtils.playSound(this, R.raw.worddone)
            // Each right pick adds 2 to the stored score and 2 coins, then syncs coins, before any
            // visual change.
            LessonProgress.addScore(this, 2)
            AppUtils.setCoins(AppUtils.getCoins() + 2)
            AppUtils.syncCoins(this)

            // Every picture is dimmed to 0.4 and the tapped one is raised back to 1.0, so the
            // right answer stands out.
            dimPictureButtons()
            view.alpha = 1.0f
            correctCount++

            val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti)
            AppUtils.burstConfetti(this, konfettiView, view)

            if (!fromCourse) {
                if (correctCount == 7) {
                    Rewards.grantBonus(this)
                }
            } else {
                // Only course mode marks Rounds, and showNextQuestion later checks those marks to
                // decide pass or fail.
                rounds[roundIndex].setCorrect(true)
            }

            updateScore()
            // Disabling the grid stops a second tap from scoring the same question twice while the
            // advance is pending.
            disablePictureButtons()

            // Exceptions from the delayed advance are swallowed. It is posted on nextHandler, so
            // cancelHandlers() drops it when the next-word button advances first.
            nextHandler = Handler()
            nextHandler!!.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        showNextQuestion()
                    } catch (e: Exception) {}
                }
            }, 3000L)
        } else {
            marqueeText?.visibility = View.INVISIBLE
            // A wrong pick only tints and shakes the tapped button. The grid stays enabled, so the
            // player can keep trying until a right pick.
            view.setBackgroundColor(Color.parseColor("#F2A7A7"))
            AppUtils.playSound(this, R.raw.piano_do2)
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(300L)
                .repeat(0)
                .playOn(view)
        }
    }

    /**
     * Called only after a right pick; enablePictureButtons restores full alpha at the next
     * question.
     */
    private fun dimPictureButtons() {
        picButton1.alpha = 0.4f
        picButton2.alpha = 0.4f
        picButton3.alpha = 0.4f
        picButton4.alpha = 0.4f
        picButton5.alpha = 0.4f
        picButton6.alpha = 0.4f
        picButton7.alpha = 0.4f
        picButton8.alpha = 0.4f
        picButton9.alpha = 0.4f
    }

    private fun enablePictureButtons() {
        picButton1.isEnabled = true
        picButton2.isEnabled = true
        picButton3.isEnabled = true
        picButton4.isEnabled = true
        picButton5.isEnabled = true
        picButton6.isEnabled = true
        picButton7.isEnabled = true
        picButton8.isEnabled = true
        picButton9.isEnabled = true

        picButton1.alpha = 1.0f
        picButton2.alpha = 1.0f
        picButton3.alpha = 1.0f
        picButton4.alpha = 1.0f
        picButton5.alpha = 1.0f
        picButton6.alpha = 1.0f
        picButton7.alpha = 1.0f
        picButton8.alpha = 1.0f
        picButton9.alpha = 1.0f
    }

    private fun disablePictureButtons() {
        picButton1.isEnabled = false
        picButton2.isEnabled = false
        picButton3.isEnabled = false
        picButton4.isEnabled = false
        picButton5.isEnabled = false
        picButton6.isEnabled = false
        picButton7.isEnabled = false
        picButton8.isEnabled = false
        picButton9.isEnabled = false
    }

    /**
     * The next-word path: the label animates for 300 ms, then the coin bonus animation starts. Its
     * listener advances the question when it ends, so no call to showNextQuestion is made here.
     */
    private fun playNextWordAnimation() {
        try {
            YoYo.with(AppUtils.nextWordTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(300L)
                .repeat(0)
                .playOn(correctLabel)

            Handler().postDelayed({
                playCoinBonusAnimation(this)
            }, 300L)
        } catch (e: Exception) {}
    }

    /**
     * The listener makes the bonus container visible at the start and moves to the next question
     * at the end. This happens whether or not a right pick came first.
     */
    private fun playCoinBonusAnimation(activity: PicturePickActivity) {
        YoYo.with(AppUtils.coinBonusTechnique())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(300L)
            .repeat(0)
            .withListener(CoinBonusListener(activity))
            .playOn(activity.findViewById<View>(R.id.coinbonusContainer))
    }

    /**
     * Keeps a reference to the activity and posts its work through Handler() on the current
     * thread's looper, instead of acting inside the animator callbacks. Cancel and repeat do
     * nothing, so only a completed animation advances the question.
     */
    class CoinBonusListener(private val activity: PicturePickActivity) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            Handler().post(NextQuestionRunnable(activity))
        }
        override fun onAnimationStart(animation: Animator) {
            Handler().post(ShowBonusRunnable(activity))
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

        class ShowBonusRunnable(private val activity: PicturePickActivity) : Runnable {
            override fun run() {
                activity.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
            }
        }

        class NextQuestionRunnable(private val activity: PicturePickActivity) : Runnable {
            override fun run() {
                activity.showNextQuestion()
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending item on each stored handler. Handlers
     * created inline in showResult, playNextWordAnimation and CoinBonusListener are not stored, so
     * their posts still run.
     */
    private fun cancelHandlers() {
        try {
            nextHandler?.removeCallbacksAndMessages(null)
            bonusHandler?.removeCallbacksAndMessages(null)
            timerHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {}
    }

    /**
     * Each id is matched once. Ids not listed fall through the when block without any action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.nextWord -> {
                // A pending advance from a right pick is dropped, so the question advances once.
                cancelHandlers()
                playNextWordAnimation()
            }
            R.id.backbutton, R.id.relBack -> exitActivity()
            R.id.btnCourseNext -> {
                // After a pass, or always in topic mode, this goes on; after a failed course
                // attempt it rebuilds and replays the same words.
                if (allCorrect) continueCourse() else startNewRound()
            }
            R.id.imgPic1, R.id.imgPic2, R.id.imgPic3,
            R.id.imgPic4, R.id.imgPic5, R.id.imgPic6,
            R.id.imgPic7, R.id.imgPic8, R.id.imgPic9 -> answer_click(v)
            R.id.btnListen -> {
                // Plays the audio of the current Round's correct word. roundIndex is valid here
                // because onCreate has already shown the first question.
                val word = rounds[roundIndex].correct!!
                AppUtils.playAudio(this, word.audio)
            }
        }
    }

    /**
     * The system back action takes the same path as the on-screen back controls.
     */
    override fun onBackPressed() {
        exitActivity()
    }

    private fun exitActivity() {
        finish()
    }

    /**
     * Adds a banner ad below the quiz, and any failure only hides it. Catching
     * NoClassDefFoundError keeps the quiz working when the ads classes cannot be loaded at
     * runtime.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            // The listener shows the banner once an ad arrives and removes it from the layout if
            // loading fails.
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size and unit id are set before loadAd, which the Mobile Ads SDK requires.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner's resources when the screen is destroyed, if it was created.
        adView?.destroy()
    }
}
