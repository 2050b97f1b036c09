/*
 * Shows a grid of learning topics, opens the lesson screen for the tapped topic, and lets the user
 * switch the language used for the subtitles. onCreate initializes shared settings, reads the
 * chosen language, fills the grid through setupGrid and refreshGrid, wires the four buttons and
 * starts loading an interstitial ad. Each cell is drawn by the inner TopicAdapter, which reads the
 * activity's language, row heights, font and progress map. Those fields must therefore hold their
 * values before the grid draws. Closing the language dialog redraws the grid with the new
 * language.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import java.io.File
import java.util.Locale

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import utils.FontLoader
import utils.LanguageDialog
import utils.LessonProgress
import utils.TopicItem
import utils.TopicProgress
import utils.TopicType

class TopicsListActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var customFont: Typeface
    private var gridView: GridView? = null
    /**
     * Loaded once in setupGrid. filterTopics and refreshGrid dereference it with !!, so they must
     * run after setupGrid.
     */
    private var topics: ArrayList<TopicItem>? = null
    private var adapter: TopicAdapter? = null
    /**
     * Set by the grid click listener just before openSelectedTopic, which dereferences it with !!.
     */
    private var selectedTopic: TopicItem? = null
    /**
     * Keyed by the topic type name in lowercase (Locale.ROOT). getView reads it inside a try, so a
     * null map or a missing key leaves the progress bar untouched.
     */
    private var progressByTopic: HashMap<String, TopicProgress>? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Language code from AppUtils.getLanguage, such as "fr". It sets the button label, the
     * subtitle text and the row heights.
     */
    private var language = ""
    /**
     * Height in dp of a cell's text area: 60 for "fr", where only the title shows, and 80 for
     * every other language. getView converts it with AppUtils.dpToPx.
     */
    private var rowTextHeight = 80
    private var imageHeight = 220
    /**
     * Pixel value set in onCreate from dpToPx(120.0); at density 2.0 it becomes 240.
     */
    private var rowHeightPx = 100

    /**
     * An empty query returns the topics list itself, not a copy. Otherwise the match is a
     * case-insensitive substring test on englishName using the default locale, so "ani" matches
     * "Animals". Translated names are not searched.
     */
    private fun filterTopics(query: String): ArrayList<TopicItem> {
        if (query.isEmpty()) return topics!!
        return topics!!.filter {
            it.englishName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
        } as ArrayList<TopicItem>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topiclist)
        // AppUtils.initialize runs before the other AppUtils calls in this method.
        AppUtils.initialize(this)
        AppUtils.settings?.apply { flush() }

        // Creates "el_sentences" under the app's external files directory if it is absent. mkdirs
        // also creates missing parents, and its result is ignored.
        File(getExternalFilesDir(null), "el_sentences").apply {
            if (!exists()) mkdirs()
        }

        // Read before setupGrid so that the first render of the grid already uses the stored
        // language.
        language = AppUtils.getLanguage(this)
        updateLanguageButton()
        if (language == "fr") rowTextHeight = 60

        rowHeightPx = dpToPx(120.0)
        setupGrid()

        LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL)

        findViewById<Button>(R.id.btnLanguage).setOnClickListener(this)
        findViewById<Button>(R.id.btnCourse).setOnClickListener(this)
        findViewById<Button>(R.id.btnExplore).setOnClickListener(this)
        findViewById<Button>(R.id.btnLibrary).setOnClickListener(this)

        loadInterstitialAd()
    }

    private fun setupGrid() {
        topics = AppUtils.loadTopics()
        customFont = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf", this)
        gridView = findViewById<GridView>(R.id.gridView)
        refreshGrid(false, "")
        // The position indexes the current adapter, so after filtering it points into the filtered
        // list, not into topics.
        gridView!!.setOnItemClickListener { _, _, position, _ ->
            selectedTopic = adapter!!.getItem(position)
            openSelectedTopic()
        }
    }

    /**
     * Loading is asynchronous. The callback stores the loaded ad, or null on failure. Both catch
     * blocks swallow the error, so a missing ads class or a load exception does not stop onCreate.
     */
    private fun loadInterstitialAd() {
        try {
            val request = AdRequest.Builder().build()
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                }
            )
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * Saves the topic key before launching. Alphabet topics open CharactersActivity with no
     * extras. Every other type opens ActionsActivity with the enum name under the "Topic" extra.
     */
    private fun openSelectedTopic() {
        AppUtils.saveLastTopic(this, selectedTopic!!.key)
        val intent = if (selectedTopic!!.type == TopicType.Alphabet) {
            Intent(this, CharactersActivity::class.java)
        } else {
            Intent(this, ActionsActivity::class.java).apply {
                putExtra("Topic", selectedTopic!!.type.name)
            }
        }
        startActivity(intent)
    }

    /**
     * On dismiss, updateLanguageButton refreshes the label and rowTextHeight, and then the same
     * adapter is set again so every cell's getView runs with the new language.
     */
    private fun showLanguageDialog() {
        LanguageDialog(this).apply {
            setOnDismissListener {
                updateLanguageButton()
                adapter?.notifyDataSetChanged()
                gridView!!.setAdapter(adapter)
            }
            show()
        }
    }

    /**
     * Re-reads the stored language. A code not listed below leaves the button text unchanged. The
     * code "po" is shown as "PL".
     */
    private fun updateLanguageButton() {
        language = AppUtils.getLanguage(this)

        when (language) {
            "en" -> findViewById<Button>(R.id.btnLanguage).text = "EN"
            "fr" -> findViewById<Button>(R.id.btnLanguage).text = "FR"
            "cns" -> findViewById<Button>(R.id.btnLanguage).text = "CNS"
            "cnt" -> findViewById<Button>(R.id.btnLanguage).text = "CNT"
            "de" -> findViewById<Button>(R.id.btnLanguage).text = "DE"
            "tr" -> findViewById<Button>(R.id.btnLanguage).text = "TR"
            "es" -> findViewById<Button>(R.id.btnLanguage).text = "ES"
            "ko" -> findViewById<Button>(R.id.btnLanguage).text = "KO"
            "ja" -> findViewById<Button>(R.id.btnLanguage).text = "JA"
            "hi" -> findViewById<Button>(R.id.btnLanguage).text = "HI"
            "ms" -> findViewById<Button>(R.id.btnLanguage).text = "MS"
            "it" -> findViewById<Button>(R.id.btnLanguage).text = "IT"
            "vi" -> findViewById<Button>(R.id.btnLanguage).text = "VI"
            "ru" -> findViewById<Button>(R.id.btnLanguage).text = "RU"
            "bn" -> findViewById<Button>(R.id.btnLanguage).text = "BN"
            "id" -> findViewById<Button>(R.id.btnLanguage).text = "ID"
            "ar" -> findViewById<Button>(R.id.btnLanguage).text = "AR"
            "gr" -> findViewById<Button>(R.id.btnLanguage).text = "GR"
            "da" -> findViewById<Button>(R.id.btnLanguage).text = "DA"
            "sv" -> findViewById<Button>(R.id.btnLanguage).text = "SV"
            "uk" -> findViewById<Button>(R.id.btnLanguage).text = "UK"
            "nb" -> findViewById<Button>(R.id.btnLanguage).text = "NB"
            "hu" -> findViewById<Button>(R.id.btnLanguage).text = "HU"
            "pt" -> findViewById<Button>(R.id.btnLanguage).text = "PT"
            "cs" -> findViewById<Button>(R.id.btnLanguage).text = "CS"
            "fi" -> findViewById<Button>(R.id.btnLanguage).text = "FI"
            "th" -> findViewById<Button>(R.id.btnLanguage).text = "TH"
            "he" -> findViewById<Button>(R.id.btnLanguage).text = "HE"
            "ro" -> findViewById<Button>(R.id.btnLanguage).text = "RO"
            "po" -> findViewById<Button>(R.id.btnLanguage).text = "PL"
            "nl" -> findViewById<Button>(R.id.btnLanguage).text = "NL"
        }

        // Keeps the row height in step with the language. Switching from "fr" to "de" changes it
        // from 60 to 80.
        rowTextHeight = if (language == "fr") 60 else 80
    }

    /**
     * Builds a new adapter on every call. When isFiltered is false, the query is ignored. Any
     * exception is swallowed, which leaves the previous adapter in place.
     */
    private fun refreshGrid(isFiltered: Boolean, query: String) {
        try {
            adapter = if (isFiltered) {
                TopicAdapter(this, R.layout.row_topic, filterTopics(query))
            } else {
                TopicAdapter(this, R.layout.row_topic, topics!!)
            }
            gridView!!.setAdapter(adapter)
        } catch (_: Exception) {
        }
    }

    /**
     * English uses englishName. Every other listed code reads the matching field of the topic's
     * type. An unknown code yields an empty string.
     */
    private fun getTopicName(topic: TopicItem): String {
        return when (language) {
            "ar" -> topic.type.arabic
            "bn" -> topic.type.bengali
            "cs" -> topic.type.czech
            "da" -> topic.type.danish
            "de" -> topic.type.german
            "en" -> topic.englishName
            "es" -> topic.type.spanish
            "fi" -> topic.type.finnish
            "fr" -> topic.type.french
            "gr" -> topic.type.greek
            "he" -> topic.type.hebrew
            "hi" -> topic.type.hindi
            "hu" -> topic.type.hungarian
            "id" -> topic.type.indonesian
            "it" -> topic.type.italian
            "ja" -> topic.type.japanese
            "ko" -> topic.type.korean
            "ms" -> topic.type.malay
            "nb" -> topic.type.norwegian
            "nl" -> topic.type.dutch
            "po" -> topic.type.polish
            "pt" -> topic.type.portuguese
            "ro" -> topic.type.romanian
            "ru" -> topic.type.russian
            "sv" -> topic.type.swedish
            "th" -> topic.type.thai
            "tr" -> topic.type.turkish
            "uk" -> topic.type.ukrainian
            "vi" -> topic.type.vietnamese
            "cns" -> topic.type.chineseSimplified
            "cnt" -> topic.type.chineseTraditional
            else -> ""
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLanguage -> showLanguageDialog()
            R.id.btnCourse -> startActivity(Intent(this, CourseActivity::class.java))
            R.id.btnExplore -> startActivity(Intent(this, ExploreActivity::class.java))
            R.id.btnLibrary -> startActivity(Intent(this, LibraryActivity::class.java))
        }
    }

    /**
     * The score is re-read on every resume, so returning from another screen shows the current
     * value. Failures are ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            findViewById<TextView>(R.id.score).text = LessonProgress.getScore(this).toString()
        } catch (_: Exception) {
        }
    }

    /**
     * isStarted lives in the companion object and is shared by all instances. It is true between
     * onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * An inner class, so getView can read the activity's language, customFont, heights and
     * progressByTopic directly.
     */
    private inner class TopicAdapter(
        context: Context,
        private val layoutResourceId: Int,
        private val data: ArrayList<TopicItem>
    ) : ArrayAdapter<TopicItem>(context, layoutResourceId, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val row: View

            // A new row is inflated only when there is no recycled view. The holder is stored in
            // the tag so later binds skip findViewById.
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder().also {
                    it.titleView = row.findViewById(R.id.text)
                    it.imageView = row.findViewById(R.id.image)
                    it.subtitleView = row.findViewById(R.id.textSub)
                    it.textContainer = row.findViewById<RelativeLayout>(R.id.relTextContainer)
                    it.container = row.findViewById<RelativeLayout>(R.id.relContainer)
                    // setMaxHeight and setMaxWidth take pixels here, so the limit is 120 px
                    // whatever the density.
                    it.imageView!!.setMaxHeight(120)
                    it.imageView!!.setMaxWidth(120)
                }
                row.tag = holder
            } else {
                row = convertView
                holder = convertView.tag as ViewHolder
            }

            val topic = data[position]
            holder.titleView!!.typeface = customFont
            // The title always shows the French name, and the subtitle shows the name in the
            // chosen language.
            holder.titleView!!.text = topic.type.french
            holder.subtitleView!!.text = getTopicName(topic)

            // Heights are given in dp and converted with AppUtils.dpToPx.
            holder.textContainer?.layoutParams?.height = AppUtils.dpToPx(this@TopicsListActivity, rowTextHeight)
            holder.container?.layoutParams?.height = AppUtils.dpToPx(this@TopicsListActivity, imageHeight)
            // Uniform autosize from 8 to 20 sp in steps of 1.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.titleView!!, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP)
            // Resets state on every bind because a recycled row may still hold the settings of an
            // earlier language.
            holder.subtitleView!!.visibility = View.GONE
            holder.titleView!!.layoutParams?.height = AppUtils.dpToPx(this@TopicsListActivity, rowTextHeight)

            // For languages other than French, the subtitle appears and the title shrinks to 40 dp
            // to make room. In French the title keeps the full 60 dp.
            if (language != "fr") {
                holder.subtitleView!!.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.subtitleView!!, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP)
                holder.titleView!!.layoutParams?.height = AppUtils.dpToPx(this@TopicsListActivity, 40)
            }

            // The bar's max is the topic's total and its progress the completed count; 3 of 10
            // fills 30%.
            try {
                val progressBar = row.findViewById<ProgressBar>(R.id.progressBar)
                progressBar.max = progressByTopic!![topic.type.name.lowercase(Locale.ROOT)]!!.total
                progressBar.progress = progressByTopic!![topic.type.name.lowercase(Locale.ROOT)]!!.completed
            } catch (_: Exception) {
            }

            val imagePath = "file:///android_asset/vocab/${topic.imageName}.png"
            val requestOptions = RequestOptions().apply {
                placeholder(R.drawable.loading)
                error(R.drawable.loading)
                // Glide decodes the image at 220 by 220 pixels, and shows the loading drawable
                // both while it waits and on error.
                override(220, 220)
            }

            Glide.with(this@TopicsListActivity)
                .load(Uri.parse(imagePath))
                .apply(requestOptions)
                .into(holder.imageView!!)

            return row
        }
    }

    /**
     * Caches a row's child views. Each field stays null if the layout lacks the matching id, and
     * getView dereferences titleView, subtitleView and imageView with !!.
     */
    class ViewHolder {
        var titleView: TextView? = null
        var imageView: ImageView? = null
        var subtitleView: TextView? = null
        var textContainer: RelativeLayout? = null
        var container: RelativeLayout? = null
    }

    /**
     * Multiplies by the display density and rounds up: 120 dp at density 1.33 is 159.6, which
     * becomes 160.
     */
    fun dpToPx(dp: Double): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val density = metrics.density.toDouble()
        return Math.ceil(dp * density).toInt()
    }

    companion object {
        private var isStarted: Boolean = false
    }
}
