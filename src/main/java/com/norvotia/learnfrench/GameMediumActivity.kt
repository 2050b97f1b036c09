/*
 * Runs a picture quiz: the player hears a word and taps which of four images matches it, for
 * either a topic or a course lesson chosen by the launching intent's extras. onCreate loads the
 * word lists and builds one Round per word up front, then starts the loop. nextQuestion binds a
 * round's images, restarts the countdown and queues the audio, and a correct tap or the timer
 * running out leads back into nextQuestion. Worker threads only sleep and then post back with
 * runOnUiThread, so views and round state are touched on the UI thread. When the rounds run out, a
 * result panel appears whose button exits, opens the picture picker, or restarts through
 * resetGame.
 */
package com.norvotia.learnfrench

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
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
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import utils.FontLoader
import utils.LessonProgress
import utils.Round
import utils.TopicType
import utils.Word
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView

class GameMediumActivity : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    private lateinit var infoText: TextView
    private lateinit var rounds: ArrayList<Round>
    /**
     * The 12000 starting value is replaced with 180000 in onCreate before RoundTimer is built, so
     * each round counts down 180 seconds.
     */
    private var timer = 12000
    /**
     * Counts correct taps in the current pass; onCreate and resetGame zero it.
     */
    private var correctCount = 0
    private lateinit var topicStr: String
    private lateinit var roundTimer: CountDownTimer
    private lateinit var listenButton: ImageButton
    private lateinit var picButton1: ImageButton
    private lateinit var picButton2: ImageButton
    private lateinit var picButton3: ImageButton
    private lateinit var picButton4: ImageButton
    private lateinit var currentQuestion: Word
    /**
     * Index into rounds of the round on screen; it is -1 before the first nextQuestion, which
     * increments before binding.
     */
    private var roundIndex = 0
    private var questionPool: ArrayList<Word>? = null
    private var dataQuestions: ArrayList<Word>? = null
    /**
     * Countdown tick in milliseconds; each tick moves the progress bar, so 180000 ms at 100 ms
     * gives about 1800 updates per round.
     */
    private val tickInterval = 100
    private lateinit var progressBar: ProgressBar
    /**
     * Set by the first correct tap of a round and cleared when nextQuestion starts the next round.
     */
    private var roundBusy = false
    private lateinit var lionBaby: ImageView
    private lateinit var lionBabyCheer: ImageView
    private lateinit var scoreText: TextView
    private lateinit var relInfo: RelativeLayout
    /**
     * Read only in RoundTimer.onFinish; while it is false, a timeout advances to the next round.
     */
    private var adReady = false
    private var fromCourse = false
    private var courseId = 0
    private lateinit var courseTitle:String
    private lateinit var relCourseResult:RelativeLayout
    private lateinit var btnCourseNext:Button
    /**
     * Decides the result button's action in onClick. It is set at topic end, or in course mode
     * only when every round is marked correct.
     */
    private var allCorrect=false
    /**
     * True when a course had fewer than four words and questionPool was filled with repeats;
     * rounds are then built with setupPadded.
     */
    private var poolPadded=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_medium)
        topicStr = ""
        timer=180000

        // The extras bundle is required (intent.extras!!): a course launch must also carry
        // course_id and course_title, and a topic launch must carry Topic.
        if(intent.extras!!.containsKey("called_from_course"))
            fromCourse=intent.extras!!.getBoolean("called_from_course")
        if(fromCourse) {
            courseId=intent.extras!!.getInt("course_id")
            courseTitle=intent.extras!!.getString("course_title")!!
        }
        else
            topicStr = intent.extras!!.getString("Topic")!!
        scoreText = findViewById(R.id.score)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)

        infoText = findViewById(R.id.txtInfo1)
        infoText.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        listenButton = findViewById(R.id.btnListen)
        picButton1 = findViewById(R.id.imgPic1)
        picButton2 = findViewById(R.id.imgPic2)
        picButton3 = findViewById(R.id.imgPic3)
        picButton4 = findViewById(R.id.imgPic4)
        progressBar = findViewById(R.id.progressBar)
        relInfo = findViewById(R.id.relInfo)
        lionBaby = findViewById(R.id.imgLionBaby)
        lionBabyCheer = findViewById(R.id.imgLionBaby2)

        val btnBack = findViewById<View>(R.id.backbutton)
        val relBack = findViewById<RelativeLayout>(R.id.relBack)
        btnBack.setOnClickListener(this)
        relBack.setOnClickListener(this)
        val txtTopic:TextView=findViewById(R.id.form_title)
        txtTopic.typeface=FontLoader.loadTypeface("fonts/Nunito-Regular.ttf",this)
        var topicname:String?=null
        if(!fromCourse) {
            // A "-" topic string shows the title "Medium" and is not looked up in TopicType.
            if (!topicStr.equals("-", ignoreCase = true))
                topicname = TopicType.valueOf(topicStr).displayName()
            else
                topicname = "Medium"
        }
        else
            topicname=intent.extras!!.getString("course_title")
        txtTopic.text=topicname

        listenButton.setOnClickListener(View.OnClickListener { v:View -> imgListen_Click(v) })

        picButton1.setOnClickListener(View.OnClickListener { v:View -> imgPic_Click(v) })
        picButton2.setOnClickListener(View.OnClickListener { v:View -> imgPic_Click(v) })
        picButton3.setOnClickListener(View.OnClickListener { v:View -> imgPic_Click(v) })
        picButton4.setOnClickListener(View.OnClickListener { v:View -> imgPic_Click(v) })

        // Must run before nextQuestion, which hides relCourseResult and would fail on the
        // uninitialized lateinit.
        initCourseResult()
        // Starting at -1 makes the first nextQuestion land on round 0.
        roundIndex = -1
        correctCount = 0
        roundBusy = false
        allCorrect = false
        if(!fromCourse) {
            questionPool = AppUtils.loadTopicWords(this, topicStr)
            dataQuestions = AppUtils.loadTopicWords(this, topicStr)
        }
        else {
            questionPool = AppUtils.loadCourseWords(this, courseId)
            dataQuestions = AppUtils.loadCourseWords(this, courseId)
            poolPadded=false
            // pad the option pool up to four words by repeating questions
            if(questionPool!!.size<4){
                poolPadded=true
                // Words are appended cyclically from dataQuestions: two words [A, B] give a pool
                // of [A, B, A, B], and one word [A] gives [A, A, A, A].
                var counter=4-questionPool!!.size
                var idx=0
                while(counter>0)
                {
                    questionPool!!.add(dataQuestions!![idx])
                    counter=counter-1
                    idx=idx+1
                    if(idx>=dataQuestions!!.size)
                        idx=0
                }
            }
        }
        // dataQuestions is shuffled once to fix the round order. The pool is reshuffled before
        // each Round is set up, so each round gets its four options from a fresh order.
        rounds = ArrayList<Round>()
        Collections.shuffle(dataQuestions!!)
        for(i in 0..dataQuestions!!.size - 1) {
            Collections.shuffle(questionPool!!)
            currentQuestion = dataQuestions!![i]
            var round = Round()
            if(fromCourse && poolPadded)
                round.setupPadded(4,questionPool,currentQuestion)
            else
                round.setup(4,questionPool,currentQuestion)
            rounds.add(round)
        }
        // Built once; nextQuestion restarts it every round. Its init block sets the progress bar
        // range.
        roundTimer = RoundTimer(timer.toLong(), tickInterval.toLong())
        updateScore()
        nextQuestion()
        loadAdBanner()
    }
    /**
     * Restarts the same words after a failed course: the counters are cleared, the running
     * countdown is cancelled, and every Round is rebuilt from a reshuffled order. The option pool
     * and the padding decision from onCreate are reused.
     */
    private fun resetGame(){
        roundIndex = -1
        correctCount = 0
        roundBusy = false
        allCorrect = false
        roundTimer.cancel()

        Collections.shuffle(dataQuestions!!)
        rounds.clear()
        for(i in 0..dataQuestions!!.size - 1) {
            Collections.shuffle(questionPool!!)
            currentQuestion = dataQuestions!![i]
            var round = Round()
            if(fromCourse && poolPadded)
                round.setupPadded(4,questionPool,currentQuestion)
            else
                round.setup(4,questionPool,currentQuestion)
            rounds.add(round)
        }

        nextQuestion()
    }

    /**
     * Wires the result panel once and hides it. btnCourseNext routes through onClick, like the
     * back controls.
     */
    private fun initCourseResult(){
        relCourseResult=findViewById(R.id.relCourseResult)
        relCourseResult.visibility=View.INVISIBLE
        val largeText:TextView=findViewById(R.id.textLargeMsg)
        largeText.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        val mediumText:TextView=findViewById(R.id.textSmallMsg)
        mediumText.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        btnCourseNext=findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Shows the end-of-game panel. Success shows the cup, confetti, clapping and a delayed
     * CONTINUE button. Failure shows a red "Try again" button at once. Both outcomes then bounce
     * the result image in.
     */
    private fun showCourseResult(success:Boolean) {
        relCourseResult.visibility=View.VISIBLE
        if (success) {
            var imgResult=findViewById<ImageView>(R.id.imgCourseResult)
            AppUtils.loadImage(
                this,
                imgResult,
                R.drawable.wincup,
                200,
                200
            )
            // The button stays hidden for 3 seconds and becomes visible only when its BounceInDown
            // animation starts.
            btnCourseNext.visibility=View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_green)
            btnCourseNext.text="CONTINUE"
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart {
                        btnCourseNext.visibility=View.VISIBLE
                    }
                    .playOn(btnCourseNext)}  , 3000)
            findViewById<TextView>(R.id.textLargeMsg).text = "WELL-DONE"
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            AppUtils.playSound(this, R.raw.clapping)
            var lastCompleted=LessonProgress.getLastCompletedCourse(this)
            // Progress is written only when this course's id exceeds the last completed course, so
            // replaying an earlier course leaves stored progress unchanged.
            if(courseId>lastCompleted)
                LessonProgress.setCourseStep(this,1)

            var vwKonfetti=findViewById<KonfettiView>(R.id.viewKonfetti)
            AppUtils.showConfetti(vwKonfetti)

        } else {
            var imgResult=findViewById<ImageView>(R.id.imgCourseResult)
            AppUtils.loadImage(
                this,
                imgResult,
                R.drawable.wrongface,
                200,
                200
            )
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_red)
            btnCourseNext.text="Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            AppUtils.playSound(this, R.raw.fail)
        }
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<ImageView>(R.id.imgCourseResult))
    }

    /**
     * Loads the current round's four option images at 180 by 180 and clears earlier tap colours.
     * It then marks the correct button by tag: "1" for correct, "0" for the rest, which
     * imgPic_Click reads.
     */
    private fun bindChoices() {
        AppUtils.loadImage(this,picButton1, rounds[roundIndex].options!![0].imageName,180,180)
        AppUtils.loadImage(this,picButton2, rounds[roundIndex].options!![1].imageName,180,180)
        AppUtils.loadImage(this,picButton3, rounds[roundIndex].options!![2].imageName,180,180)
        AppUtils.loadImage(this,picButton4, rounds[roundIndex].options!![3].imageName,180,180)

        picButton1.setBackgroundColor(Color.TRANSPARENT)
        picButton2.setBackgroundColor(Color.TRANSPARENT)
        picButton3.setBackgroundColor(Color.TRANSPARENT)
        picButton4.setBackgroundColor(Color.TRANSPARENT)

        picButton1.tag = "0"
        picButton2.tag = "0"
        picButton3.tag = "0"
        picButton4.tag = "0"

        // The else-if chain tags only the first option whose French text matches the correct word,
        // ignoring case. With a padded pool of [A, A, A, A], only picButton1 gets "1", and taps on
        // the other three count as wrong.
        if(rounds[roundIndex]
                .options!![0]
                .french
                .lowercase()
                .equals((rounds[roundIndex].correct!!.french.lowercase()), ignoreCase = true))
            picButton1.tag = "1";
        else if(rounds[roundIndex]
                .options!![1]
                .french
                .lowercase()
                .equals((rounds[roundIndex].correct!!.french.lowercase()), ignoreCase = true))
            picButton2.tag = "1";
        else if(rounds[roundIndex]
                .options!![2]
                .french
                .lowercase()
                .equals((rounds[roundIndex].correct!!.french.lowercase()), ignoreCase = true))
            picButton3.tag = "1";
        else if(rounds[roundIndex]
                .options!![3]
                .french
                .lowercase()
                .equals((rounds[roundIndex].correct!!.french.lowercase()), ignoreCase = true))
            picButton4.tag = "1";
    }

    /**
     * Shows the message pane with a background chosen by option (0 success, 1 wrong, 2 info) and
     * an entrance animation. With on false, it animates the pane out instead. Other option values
     * with on true set the text and visibility but change no background and play no animation.
     */
    private fun showFeedback(option: Int, on: Boolean, message: String) {
        if (on) {
            infoText.text = message;
            relInfo.visibility = View.VISIBLE
            when (option) {
                0 -> {
                    relInfo.setBackgroundResource(R.drawable.success_pane)
                    YoYo.with(AppUtils.getFeedbackTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                        .playOn(relInfo)
                }
                1 -> {
                    relInfo.setBackgroundResource(R.drawable.wrong_pane)
                    YoYo.with(AppUtils.getFeedbackTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                        .playOn(relInfo)
                }
                2 -> {
                    relInfo.setBackgroundResource(R.drawable.info_pane)
                    YoYo.with(AppUtils.getFeedbackTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                        .playOn(relInfo)
                }
            }
        } else {
            YoYo.with(AppUtils.getHideTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(400)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The visibility change waits for the 400 ms hide animation to end and is
                        // posted through a Handler, so the pane stays laid out while it animates
                        // out.
                        Handler().post { relInfo.visibility = View.INVISIBLE }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .playOn(relInfo)
        }
    }

    private fun playQuestionAudio() {
        AppUtils.playAudio(this,rounds[roundIndex].correct!!.audio);
    }

    /**
     * A timeout advances without scoring. In course mode that round stays not-correct, so the
     * course result becomes a fail.
     */
    private fun onTimeout() {
        nextQuestion()
    }

    /**
     * Shows the stored score from LessonProgress, not correctCount.
     */
    private fun updateScore() {
        scoreText.setText(LessonProgress.getScore(this).toString() )

    }

    /**
     * Topic mode always ends in the success panel, because topic rounds are never marked and
     * nothing is checked.
     */
    private fun onEndOfTopic() {
        allCorrect=true
        showCourseResult(true)
    }

    private fun exitActivity() {
        finish()
    }

    /**
     * Creates a banner ad inside adViewContainerMain. The listener hides it if loading fails and
     * shows it once loaded. The size is set before loadAd is called.
     */
    private fun loadAdBanner() {
        try {
            val placeholder: ViewGroup = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            placeholder.addView(adView)
            val request = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(request)
        } catch (ex: NoClassDefFoundError) {
            if(adView==null)
                return
            adView!!.setVisibility(View.GONE)
        } catch (ex: Exception) {
            if(adView==null)
                return
            adView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Passes the course extras under the same keys that onCreate reads. FLAG_ACTIVITY_NO_HISTORY
     * keeps the picker out of the back stack once the user leaves it. This activity is not
     * finished here.
     */
    private fun openPicturePicker() {
        val intent = Intent(this, PicturePickActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("called_from_course",true)
        intent.putExtra("course_id",courseId)
        intent.putExtra("course_title",courseTitle)

        startActivity(intent)
    }

    /**
     * Replays the current round's correct-word audio; any exception from playback is swallowed.
     */
    fun imgListen_Click(v:View) {
        try {
            AppUtils.playAudio(this, rounds[roundIndex].correct!!.audio)
        }
        catch (ex:Exception){}
    }
    fun imgPic_Click(v:View) {
        try{
            // The tag set by bindChoices decides the outcome, so image order within a round does
            // not matter.
            if (v.tag.toString().equals("1", ignoreCase = true)) {
                // A repeat tap while the advance is pending is ignored, so a round scores and
                // advances once. nextQuestion clears roundBusy for the next round.
                if (roundBusy) return
                roundBusy = true
                lionBaby.visibility = View.INVISIBLE
                lionBabyCheer.visibility = View.VISIBLE
                YoYo.with(Techniques.Swing)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(lionBabyCheer)
                v.setBackgroundColor(Color.rgb(181, 255, 190))
                var vwKonfetti=findViewById<KonfettiView>(R.id.viewKonfetti)
                AppUtils.burstConfetti(this,vwKonfetti,v)
                AppUtils.playSound(this, R.raw.correct)
                // Each correct round adds 3 to the stored score and 3 coins, and the coins are
                // synced at once.
                correctCount=correctCount+1
                LessonProgress.addScore(this,3)
                AppUtils.setCoins(AppUtils.getCoins()+3)
                AppUtils.syncCoins(this)
                showFeedback(0, true, rounds[roundIndex].correct!!.french)
                // Only course mode records per-round correctness, which nextQuestion checks at the
                // end.
                if(fromCourse)
                    rounds[roundIndex].setCorrect(true)
                // Cancelling stops onFinish from also calling nextQuestion during the 1.5 s wait,
                // which would skip a round.
                roundTimer.cancel()
                updateScore()
                // The sleep runs on a worker thread so the UI keeps animating. advanceAfterDelay
                // posts the advance back to the UI thread.
                Thread(Runnable { advanceAfterDelay(this@GameMediumActivity) }).start()
            } else {
                // A wrong tap only tints the button and plays a tone. The countdown keeps running
                // and the player may keep trying.
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                AppUtils.playSound(this, R.raw.piano_do2)
            }
        }catch (ex:Exception){}
    }
    override fun onBackPressed() {
        exitActivity()
    }

    /**
     * Back controls always close the activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> exitActivity()
            R.id.btnCourseNext -> {
                // After a full pass the button opens the picture picker (a topic game closes); after
                // a fail it restarts the same words with reshuffled rounds and reset counters.
                if(allCorrect && !fromCourse)
                    exitActivity()
                else if(allCorrect)
                    openPicturePicker()
                else
                    resetGame()
            }
        }
    }

    /**
     * Releases the ad and stops the countdown so onFinish cannot fire after destruction. The try
     * absorbs failures such as roundTimer never having been assigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
        try {
            roundTimer.cancel()
        } catch (e: Exception) {

        }
    }

    /**
     * Drives the per-round progress bar in milliseconds: the bar's max is the total time, and it
     * counts down on each tick. It is started by nextQuestion and cancelled by a correct tap,
     * resetGame or onDestroy.
     */
    private inner class RoundTimer(totalMillis: Long, tick: Long) :
        CountDownTimer(totalMillis, tick) {
        init {
            progressBar.max = totalMillis.toInt()
            progressBar.progress = totalMillis.toInt()
        }

        override fun onFinish() {
            // Skips the timeout once the activity is closing, so no new round is bound on a dying
            // screen.
            if (isFinishing) return
            try {
                progressBar.progress = 0
                if (!adReady) {
                    onTimeout()
                }
            } catch (ex: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Advances to the next round, or ends the game when none are left. Hiding the result panel
     * here also clears it after resetGame.
     */
    private fun nextQuestion() {
        relCourseResult.visibility=View.INVISIBLE
        lionBaby.visibility = View.VISIBLE
        lionBabyCheer.visibility = View.INVISIBLE
        // With 3 rounds, indices -1, 0 and 1 advance to 0, 1 and 2. A call at index 2 goes to the
        // end branch.
        if (roundIndex < rounds.size - 1) {
            roundBusy = false
            showFeedback(-1, false, "")
            // The 500 ms delay lets the 400 ms hide animation finish first. Otherwise its end
            // listener could make the new prompt invisible.
            Handler().postDelayed({
                showFeedback(2, true, "Which image is correct?")
            }, 500)
            roundIndex++
            roundTimer.start()
            bindChoices()
            // The audio is queued about 1 s later on a worker thread, after the prompt has
            // appeared.
            Thread(Runnable { playAudioAfterDelay(this@GameMediumActivity) }).start()
        } else {
            if(!fromCourse)
                onEndOfTopic()
            else {
                // Every round must be marked correct: with 5 rounds and one timeout, allCorrect
                // ends false and the fail panel shows.
                allCorrect=true
                for(round in rounds)
                    if(!round.isCorrect)
                        allCorrect=false
                showCourseResult(allCorrect)
            }
        }
    }
    private fun advanceOnUiThread(activity: GameMediumActivity) {
        // Skips the advance once the activity is closing, as RoundTimer.onFinish does.
        if (activity.isFinishing) return
        activity.nextQuestion()
    }
    /**
     * Waits 1.5 s off the UI thread so the correct-answer feedback stays visible. An interrupt is
     * logged and the advance still happens.
     */
    private fun advanceAfterDelay(activity: GameMediumActivity) {
        try {
            Thread.sleep(1500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread(Runnable { advanceOnUiThread(activity) })
    }

    private fun playQuestionAudioOnUiThread(activity: GameMediumActivity) {
        activity.playQuestionAudio()
    }

    /**
     * Same sleep-then-post pattern with a 1 s wait. Playback then reads roundIndex on the UI
     * thread at that moment.
     */
    private fun playAudioAfterDelay(activity: GameMediumActivity) {
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread(Runnable { playQuestionAudioOnUiThread(activity) })
    }
}
