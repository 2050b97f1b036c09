/*
 * Holds process-wide state: one Settings object backed by the "settings" SharedPreferences, plus
 * the application Context that loadTopics reads assets through. setCoins and addSticker change
 * Settings in memory only, and flush writes every field back in one apply(). The Context-taking
 * accessors call initialize first, so they work before anything else has. Word, topic and course
 * data are parsed from '|'-separated text files in assets on every call, with no caching. The rest
 * are stateless wrappers over Glide, MediaPlayer, YoYo, Konfetti and system services that the game
 * screens use.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdSize
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import utils.FontLoader
import utils.Sticker
import utils.TopicItem
import utils.TopicType
import utils.Word
import java.util.Random

/** The app's shared helpers: stored settings, data loading, pictures, sounds and effects. */
object AppUtils {
    /**
     * Set only by initialize, to the application Context; loadTopics throws if initialize has not
     * run yet.
     */
    private var appContext: Context? = null
    private val random = Random()
    var settings: Settings? = null
        private set

    /** The stored settings: coins, language, earned stickers and the last topic opened. */
    class Settings(private val prefs: SharedPreferences) {
        /**
         * Each field is read once when Settings is built; later changes live here until flush.
         */
        var coins = prefs.getInt("coins", 0)
        var language: String = prefs.getString("language", "en")!!
        var lastTopic: String = prefs.getString("last_topic", "")!!
        /**
         * Stored as one comma-joined string of image file names; empty pieces are dropped, so an
         * empty or absent value gives no stickers.
         */
        private val stickers = ArrayList(prefs.getString("stickers", "")!!.split(',').filter { it.isNotEmpty() })

        /**
         * Builds each Sticker from its file name: the part before the last dot with its first
         * letter upper-cased, e.g. "cat.png" gives "Cat" together with "cat.png".
         */
        fun getStickers(): ArrayList<Sticker> =
            ArrayList(stickers.map { Sticker(it.substringBeforeLast('.').replaceFirstChar { c -> c.uppercase() }, it) })

        /**
         * In memory only; the sticker is stored on the next flush, and a repeated name is kept
         * twice.
         */
        fun addSticker(image: String) {
            stickers.add(image)
        }

        /**
         * Writes all four fields together, so it also saves any coin or sticker changes made since
         * the last write; apply() commits asynchronously.
         */
        fun flush() {
            prefs.edit().putInt("coins", coins).putString("language", language).putString("last_topic", lastTopic)
                .putString("stickers", stickers.joinToString(",")).apply()
        }
    }

    /** Loads the stored settings once for the running app. */
    fun initialize(context: Context) {
        val app = context.applicationContext
        // Rebuilds Settings only on first use or when a different application Context arrives;
        // otherwise the in-memory values, including unflushed changes, are kept.
        if (settings == null || appContext !== app) {
            appContext = app
            settings = Settings(app.getSharedPreferences("settings", Context.MODE_PRIVATE))
        }
    }

    /**
     * Returns 0, and setCoins does nothing, until initialize has run; coins reach storage only
     * through syncCoins or another flush.
     */
    fun getCoins(): Int = settings?.coins ?: 0

    fun setCoins(coins: Int) {
        settings?.coins = coins
    }

    fun syncCoins(context: Context) {
        initialize(context)
        settings!!.flush()
    }

    fun getLanguage(context: Context): String {
        initialize(context)
        return settings!!.language
    }

    fun setLanguage(context: Context, language: String) {
        initialize(context)
        settings!!.language = language
        settings!!.flush()
    }

    fun saveLastTopic(context: Context, key: String) {
        initialize(context)
        settings!!.lastTopic = key
        settings!!.flush()
    }

    /**
     * Blank lines are dropped here, so they never become rows.
     */
    private fun readLines(context: Context, path: String): List<String> =
        context.assets.open(path).bufferedReader().use { it.readLines() }.filter { it.isNotBlank() }

    /**
     * Lines starting with '#' are skipped and the rest are split on '|', with no trimming.
     */
    private fun rows(context: Context, path: String): List<List<String>> =
        readLines(context, path).filter { !it.startsWith("#") }.map { it.split('|') }

    /**
     * Each row needs four fields, and the second must be a TopicType constant name, or valueOf
     * throws.
     */
    fun loadTopics(): ArrayList<TopicItem> =
        ArrayList(rows(appContext!!, "data/topics.txt").map { TopicItem(it[0], TopicType.valueOf(it[1]), it[2], it[3]) })

    /** Every word, with its topic and course id; words.txt's header names the language columns. */
    private fun loadAllWords(context: Context): List<Pair<List<String>, Word>> {
        val lines = readLines(context, "data/words.txt")
        // The first nonblank line is the header: with its '#' removed, its '|'-separated names
        // become the keys for each row's fields.
        val codes = lines.first().removePrefix("#").trim().split('|')
        // Topic and course id are read by position (fields 0 and 1), not through the header. zip
        // pairs names with fields only up to the shorter list, so a short row lacks the last keys,
        // and a missing fr, image or audio key throws.
        return lines.drop(1).map { it.split('|') }.map { fields ->
            val values = codes.zip(fields).toMap()
            Pair(fields, Word(values["fr"]!!, values["image"]!!, values["audio"]!!, values))
        }
    }

    /** The words of a topic (a TopicType name), or of every topic for "-". */
    fun loadTopicWords(context: Context, topic: String): ArrayList<Word> =
        ArrayList(loadAllWords(context).filter { topic == "-" || it.first[0] == topic }.map { it.second })

    /**
     * Compares text, so course 3 matches a field of "3" but not "03".
     */
    fun loadCourseWords(context: Context, courseId: Int): ArrayList<Word> =
        ArrayList(loadAllWords(context).filter { it.first[1] == courseId.toString() }.map { it.second })

    /**
     * The last CourseItem argument is the row's index among non-comment rows; the first field must
     * parse as Int.
     */
    fun getCourseItems(context: Context): ArrayList<CourseActivity.CourseItem> =
        ArrayList(rows(context, "data/courses.txt").mapIndexed { i, it -> CourseActivity.CourseItem(it[0].toInt(), it[1], it[2], i) })

    private fun options(width: Int, height: Int): RequestOptions {
        // The placeholder and the error image are the same drawable, so a picture that fails to
        // load keeps showing it.
        val options = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
        return if (width == 0 && height == 0) options else options.override(width, height)
    }

    /** A picture from assets/vocab/ by name. */
    fun loadImage(context: Context, view: ImageView, name: String, width: Int, height: Int) {
        Glide.with(context).load(Uri.parse("file:///android_asset/vocab/$name.png")).apply(options(width, height)).into(view)
    }

    fun loadImage(context: Context, view: ImageView?, drawableId: Int, width: Int, height: Int) {
        try {
            // Width and height both 0 means no size override. Any failure is swallowed, and the
            // view keeps its current image.
            Glide.with(context).load(drawableId).apply(options(width, height)).into(view!!)
        } catch (e: Exception) {}
    }

    /**
     * Unlike loadImage, name must carry its own extension.
     */
    fun loadSticker(context: Context, view: ImageView, folder: String, name: String, width: Int, height: Int) {
        Glide.with(context).load(Uri.parse("file:///android_asset/$folder/$name")).apply(options(width, height)).into(view)
    }

    fun playSound(context: Context, rawId: Int) {
        // create returns null when the resource cannot be played, and then nothing happens; each
        // player frees itself on completion.
        MediaPlayer.create(context, rawId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    /** Plays a word's audio from assets/audio/. */
    fun playAudio(context: Context, name: String) {
        // Prepared asynchronously and started when ready; a missing or unreadable file is
        // swallowed silently.
        try {
            val player = MediaPlayer()
            context.assets.openFd("audio/$name.wav").use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            player.setOnCompletionListener { it.release() }
            player.setOnPreparedListener { it.start() }
            player.prepareAsync()
        } catch (e: Exception) {
        }
    }

    /** A dialog with the word's picture, the French word and its translation in the chosen language. */
    fun showWordDetail(context: Context, word: Word) {
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_word_detail)
        loadImage(context, dialog.findViewById(R.id.image), word.imageName, 200, 200)
        dialog.findViewById<TextView>(R.id.text).apply {
            typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", context)
            text = word.french
        }
        // getLanguage initializes Settings first, so this works even if nothing else has.
        dialog.findViewById<TextView>(R.id.textSub).text = word.translation(getLanguage(context))
        dialog.findViewById<View>(R.id.relDialog).setOnClickListener { dialog.dismiss() }
        dialog.show()
        playAudio(context, word.audio)
    }

    /** A passed game's result as the games show it: the cup, WELL-DONE, clapping, confetti, and its button bouncing in 3 s later. */
    fun showSuccessResult(activity: Activity, button: Button) {
        // The activity's layout must have relCourseResult, imgCourseResult, textLargeMsg,
        // textSmallMsg and viewKonfetti, or findViewById returns null and this throws.
        activity.findViewById<View>(R.id.relCourseResult).visibility = View.VISIBLE
        loadImage(activity, activity.findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
        // Hidden now and made visible only when the bounce starts, so it cannot be tapped during
        // the first 3 s.
        button.visibility = View.INVISIBLE
        button.setBackgroundResource(R.drawable.button_bgr_green)
        button.text = "CONTINUE"
        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.BounceInDown)
                .interpolate(AccelerateDecelerateInterpolator())
                .duration(1000)
                .onStart { button.visibility = View.VISIBLE }
                .playOn(button)
        }, 3000)
        val largeText = activity.findViewById<TextView>(R.id.textLargeMsg)
        largeText.text = "WELL-DONE"
        largeText.setTextColor(Color.rgb(46, 198, 70))
        activity.findViewById<TextView>(R.id.textSmallMsg).text = ""
        playSound(activity, R.raw.clapping)
        showConfetti(activity.findViewById(R.id.viewKonfetti))
    }

    fun showMessage(context: Context, text: String, y: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).apply { setGravity(Gravity.TOP, 0, y) }.show()
    }

    fun hideView(view: View) {
        view.visibility = View.INVISIBLE
    }

    fun resetView(view: View) {
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        view.visibility = View.VISIBLE
    }

    /**
     * Rounds to nearest: 4 dp at density 2.625 gives 10.5 + 0.5, truncated to 11.
     */
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    private val confettiColors = intArrayOf(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.RED)

    /** Confetti falling over the whole view for a few seconds. */
    fun showConfetti(view: KonfettiView) {
        // Emits along a strip 50 px above the view, reaching 50 px past each side. view.width is
        // read at this call, so an unmeasured view gives only a 100 px strip at its left.
        view.build().addColors(*confettiColors).setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true)
            .setTimeToLive(2000L).addShapes(Shape.Square, Shape.Circle).addSizes(Size(12))
            .setPosition(-50f, view.width + 50f, -50f, -50f).streamFor(300, 3000L)
    }

    /** A burst of confetti from the middle of the given view. */
    fun burstConfetti(context: Context, konfetti: KonfettiView, view: View) {
        // view.x and view.y are relative to view's parent, so the burst lands on view's centre
        // only when that parent shares konfetti's coordinates.
        konfetti.build().addColors(*confettiColors).setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true)
            .setTimeToLive(1000L).addShapes(Shape.Square, Shape.Circle).addSizes(Size(dpToPx(context, 4)))
            .setPosition(view.x + view.width / 2f, view.y + view.height / 2f).burst(60)
    }

    /**
     * randomInt(0, 2) picks each of the three techniques with equal chance.
     */
    fun getFeedbackTechnique(): Techniques = listOf(Techniques.BounceIn, Techniques.ZoomIn, Techniques.FadeIn)[randomInt(0, 2)]

    fun getHideTechnique(): Techniques = Techniques.FadeOut

    fun nextWordTechnique(): Techniques = Techniques.Pulse

    fun coinBonusTechnique(): Techniques = Techniques.ZoomIn

    /** A random number from min to max, both included. */
    fun randomInt(min: Int, max: Int): Int = min + random.nextInt(max - min + 1)

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** A banner as wide as the screen. */
    fun getAdSize(context: Context): AdSize {
        val metrics = context.resources.displayMetrics
        // Width in dp, e.g. 1080 px at density 3 gives a 360 by 50 banner.
        return AdSize((metrics.widthPixels / metrics.density).toInt(), 50)
    }
}
