/*
 * Shows the current course's words in a grid, each cell with the French word, its translation in
 * the user's chosen language and a picture from the app assets, and lets the user start the next
 * game in the course. onCreate reads the course id and title from the launching intent, loads the
 * words through AppUtils, picks the cell heights and attaches the inner WordAdapter, which reads
 * the activity's language, heights and typeface each time it draws a cell. The progress buttons
 * and the Continue action branch on the same test: whether this course is beyond the last
 * completed one and, if it is, which stored course step (0 to 3) it is on. The endless button
 * pulse and the banner ad are created during onCreate and released in onDestroy.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale
import utils.FontLoader
import utils.LessonProgress
import utils.Word

class ReviewWordsActivity : AppCompatActivity(), OnClickListener {
    /**
     * Caches the views of one grid cell, so getView looks them up once per inflated row and reuses
     * them when a row is recycled.
     */
    class ViewHolder {
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var imageView: ImageView? = null
        var textContainer: RelativeLayout? = null
        var container: RelativeLayout? = null
    }

    private var adapter: WordAdapter? = null
    private lateinit var courseTitle: String
    private var adView: AdView? = null
    private var gridView: GridView? = null
    /**
     * Set by loadWords, and stays null if AppUtils.loadCourseWords throws on the first load.
     */
    private var words: ArrayList<Word>? = null
    /**
     * Language code from AppUtils.getLanguage that tells getLocalizedWord which translation to
     * return.
     */
    private var language = ""
    private var courseId = 0
    /**
     * Lazy, so the font is loaded on the first getView call and then shared by every cell.
     */
    private val typeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this) }
    /**
     * Heights in dp that getView converts to pixels: rowHeight sizes the text area and imageHeight
     * sizes the whole cell container. Both are set in onCreate before the adapter is attached.
     */
    private var rowHeight = 0
    private var imageHeight = 0
    /**
     * Holds the endless pulse started by updateProgressButtons so onDestroy can stop it. It is
     * null when the step matches no branch.
     */
    private var pulse: YoYo.YoYoString? = null

    /**
     * Maps the language code to one Word field. For example, "bn" returns word.bengali, and "fr"
     * returns word.french, so the subtitle repeats the title. An unknown code returns an empty
     * string, which leaves the subtitle blank.
     */
    private fun getLocalizedWord(word: Word): String? {
        return when (language) {
            "bn" -> word.bengali
            "cns" -> word.chineseSimplified
            "cnt" -> word.chineseTraditional
            "cs" -> word.czech
            "da" -> word.danish
            "nl" -> word.dutch
            "fi" -> word.finnish
            "fr" -> word.french
            "de" -> word.german
            "gr" -> word.greek
            "he" -> word.hebrew
            "hi" -> word.hindi
            "id" -> word.indonesian
            "es" -> word.spanish
            "sv" -> word.swedish
            "th" -> word.thai
            "tr" -> word.turkish
            "uk" -> word.ukrainian
            "en" -> word.english
            "vi" -> word.vietnamese
            "ro" -> word.romanian
            "ru" -> word.russian
            "po" -> word.polish
            "nb" -> word.norwegian
            "ar" -> word.arabic
            "hu" -> word.hungarian
            "it" -> word.italian
            "ja" -> word.japanese
            "ko" -> word.korean
            "ms" -> word.malay
            "pt" -> word.portuguese
            else -> ""
        }
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * Creates the banner in code and adds it to the container. The listener keeps it visible once
     * an ad loads and hides it if loading fails.
     */
    private fun setupAds() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            // Visible from the start; the listener may hide it later.
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val request = AdRequest.Builder().build()
            // The size is set before loadAd, because the ads SDK needs it before a request is
            // made.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(request)
        } catch (exception: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (exception: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Any failure is swallowed, so words keeps its earlier value, which is null on the first call.
     */
    private fun loadWords() {
        try {
            words = AppUtils.loadCourseWords(this, courseId)
        } catch (exception: Exception) {
        }
    }

    /**
     * For a course still in progress, all four buttons are first reset to not-passed. Buttons
     * before the current step are then marked passed and the current one pulses. For example, step
     * 2 marks btnPro1 and btnPro2 passed, pulses btnPro3 and leaves btnPro4 not-passed. A step
     * outside 0 to 3 leaves all four not-passed with no pulse. A course that is already completed
     * shows all four as passed and never assigns pulse.
     */
    private fun updateProgressButtons() {
        if (courseId > LessonProgress.getLastCompletedCourse(this)) {
            findViewById<Button>(R.id.btnPro1).setBackgroundResource(R.drawable.progressbgr_notpassed)
            findViewById<Button>(R.id.btnPro2).setBackgroundResource(R.drawable.progressbgr_notpassed)
            findViewById<Button>(R.id.btnPro3).setBackgroundResource(R.drawable.progressbgr_notpassed)
            findViewById<Button>(R.id.btnPro4).setBackgroundResource(R.drawable.progressbgr_notpassed)
            pulse = when (LessonProgress.getCourseStep(this)) {
                // An infinite repeat keeps the pulse running until onDestroy stops it.
                0 -> YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).duration(500).repeat(YoYo.INFINITE)
                    .playOn(findViewById(R.id.btnPro1))
                1 -> {
                    findViewById<Button>(R.id.btnPro1).setBackgroundResource(R.drawable.progressbgr_passed)
                    YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).duration(500).repeat(YoYo.INFINITE)
                        .playOn(findViewById(R.id.btnPro2))
                }
                2 -> {
                    findViewById<Button>(R.id.btnPro1).setBackgroundResource(R.drawable.progressbgr_passed)
                    findViewById<Button>(R.id.btnPro2).setBackgroundResource(R.drawable.progressbgr_passed)
                    YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).duration(500).repeat(YoYo.INFINITE)
                        .playOn(findViewById(R.id.btnPro3))
                }
                3 -> {
                    findViewById<Button>(R.id.btnPro1).setBackgroundResource(R.drawable.progressbgr_passed)
                    findViewById<Button>(R.id.btnPro2).setBackgroundResource(R.drawable.progressbgr_passed)
                    findViewById<Button>(R.id.btnPro3).setBackgroundResource(R.drawable.progressbgr_passed)
                    YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).duration(500).repeat(YoYo.INFINITE).playOn(findViewById(R.id.btnPro4))
                }
                else -> null
            }
        } else {
            findViewById<Button>(R.id.btnPro1).setBackgroundResource(R.drawable.progressbgr_passed)
            findViewById<Button>(R.id.btnPro2).setBackgroundResource(R.drawable.progressbgr_passed)
            findViewById<Button>(R.id.btnPro3).setBackgroundResource(R.drawable.progressbgr_passed)
            findViewById<Button>(R.id.btnPro4).setBackgroundResource(R.drawable.progressbgr_passed)
        }
    }

    /**
     * Uses the same step mapping as the buttons: step 0 opens GameMediumActivity, 1 opens
     * PicturePickActivity, 2 opens PictureMemoryActivity with six words, and 3 opens
     * WordGameNewActivity. A completed course starts again from GameMediumActivity. Any other step
     * returns without launching anything.
     */
    private fun openNextGame() {
        val intent: Intent
        if (courseId > LessonProgress.getLastCompletedCourse(this)) {
            when (LessonProgress.getCourseStep(this)) {
                0 -> {
                    intent = Intent(this, GameMediumActivity::class.java)
                    // FLAG_ACTIVITY_NO_HISTORY drops the game from the back stack once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                1 -> {
                    intent = Intent(this, PicturePickActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                2 -> {
                    intent = Intent(this, PictureMemoryActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                }
                3 -> {
                    intent = Intent(this, WordGameNewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                else -> return
            }
        } else {
            intent = Intent(this, GameMediumActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
        }
        // Added after the branches so that every game launched gets the title. The early return
        // skips this line.
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    private fun setFormTitle(str: String) {
        val tv = findViewById<TextView>(R.id.form_title)
        // For example, the title "Food" becomes "FOOD - Learning", uppercased with the device's
        // default locale.
        tv.text = str.uppercase(Locale.getDefault()) + " - Learning"
    }

    private fun showScore() {
        val scoreView = findViewById<TextView>(R.id.score)
        // The bold font is loaded on each call and is not cached like the regular typeface field.
        scoreView.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        scoreView.text = LessonProgress.getScore(this).toString()
    }

    /**
     * Back simply closes the screen, the same as the on-screen back button.
     */
    public override fun onBackPressed() {
        exitScreen()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Stops the endless animation so it does not keep running on destroyed views, then destroys
     * the ad view.
     */
    override fun onDestroy() {
        super.onDestroy()
        pulse?.stop()
        adView?.destroy()
    }

    /**
     * Only backbutton and btnContinue register this listener, in onCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> exitScreen()
            R.id.btnContinue -> openNextGame()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_vocab)
        findViewById<TextView>(R.id.form_title).typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        findViewById<TextView>(R.id.btnContinue).typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        // Both extras are read with !!, so a launch without extras, or without course_title,
        // throws. A missing course_id reads as 0.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!
        // Read before the adapter is built, because getView uses it for every cell.
        language = AppUtils.getLanguage(this)
        loadWords()
        // Courses 59, 60 and 61 get 100 dp text rows and 240 dp cells. Every other course gets 80
        // dp and 220 dp.
        when (courseId) {
            59, 60, 61 -> {
                rowHeight = 100
                imageHeight = 240
            }
            else -> {
                rowHeight = 80
                imageHeight = 220
            }
        }
        gridView = findViewById(R.id.gridView)
        setFormTitle(courseTitle)
        showScore()
        // Relies on words having loaded; the adapter keeps a reference to this same list.
        adapter = WordAdapter(this, R.layout.row_grid_objectlist, words!!)
        gridView!!.adapter = adapter
        // A tap opens the detail view for the tapped word and pulses that cell for 200 ms,
        // repeated twice. Any animation failure is ignored.
        gridView!!.onItemClickListener = OnItemClickListener { _, view, position, _ ->
            AppUtils.showWordDetail(this, adapter!!.getItem(position)!!)
            try {
                YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).duration(200).repeat(2).playOn(view)
            } catch (e: Exception) {
            }
        }
        // Runs after the grid is set up, and the ads are loaded last.
        updateProgressButtons()
        setupAds()
    }

    /**
     * An inner class, so it can read the activity's language, heights and typeface. It keeps the
     * list in its own field and reads cells from it by position.
     */
    inner class WordAdapter(context: Context?, private val layoutResourceId: Int, data: ArrayList<Word>?) : ArrayAdapter<Word?>(context!!, layoutResourceId, data!!) {
        private var data: ArrayList<Word>? = null

        init {
            this.data = data
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val holder: ViewHolder
            // Inflates only when there is no recycled view. Otherwise it reuses the holder stored
            // in the row's tag.
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.titleView = row!!.findViewById(R.id.text)
                holder.subtitleView = row.findViewById(R.id.textSub)
                holder.imageView = row.findViewById(R.id.image)
                holder.textContainer = row.findViewById(R.id.relTextContainer)
                holder.container = row.findViewById(R.id.relContainer)
                // Caps the image view at 120 by 120 pixels.
                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                row.tag = holder
            } else {
                holder = row!!.tag as ViewHolder
            }
            // Indexes the same list that was passed to ArrayAdapter, so the positions match its
            // count.
            val item = data!![position]
            holder.titleView!!.text = item.french
            holder.titleView!!.typeface = typeface
            holder.subtitleView?.text = getLocalizedWord(item)
            val layoutParams = holder.textContainer?.layoutParams
            // Heights are set on every bind because the row may be recycled. dpToPx converts them,
            // so rowHeight 80 becomes 80 dp in pixels for the current screen density.
            layoutParams?.height = AppUtils.dpToPx(this@ReviewWordsActivity, rowHeight)
            val containerParams = holder.container?.layoutParams
            containerParams?.height = AppUtils.dpToPx(this@ReviewWordsActivity, imageHeight)
            // Shows the loading drawable while the image loads and also if it fails. The image is
            // requested at 170 by 170 pixels.
            val options = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(170, 170)
            Glide.with(this@ReviewWordsActivity).load(Uri.parse("file:///android_asset/vocab/" + item.imageName + ".png")).apply(options).into(holder.imageView!!)
            return row
        }
    }
}
