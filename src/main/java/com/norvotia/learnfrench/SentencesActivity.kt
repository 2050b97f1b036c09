/*
 * Shows a list of French sentences read from a bundled asset file and lets the user hear a remote
 * pronunciation sample, record their own attempt to a per-phrase file, and play that recording
 * back. onCreate builds the views, then loadPhraseList parses the asset into SpeakingPhrase items
 * that SentencesAdapter renders either as phrase rows or as section labels. Tapping a phrase row
 * stores it in selectedPhrase and slides up a detail panel, and the panel's three buttons all
 * build their file names from selectedPhrase. The sample player, the recorder and the recording
 * player are separate fields, each paired with boolean flags that the handlers reset on success,
 * on failure and on phrase change, and onDestroy releases whatever is still held. A banner ad is
 * added last and hidden if it fails to load.
 */
package com.norvotia.learnfrench

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import utils.FontLoader
import utils.LessonProgress
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * The activity is itself the click listener for the back controls, the panel close button and the
 * three panel buttons, and onClick dispatches on the view id.
 */
class SentencesActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Loaded on first use, which is the score view in onCreate; the form title loads its own copy
     * through FontLoader directly.
     */
    private val boldTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this) }

    // Bubblegum Sans font used for the sub-phrase text
    private val bubblegumTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/BubblegumSans-Regular.ttf", this) }

    private var listView: ListView? = null

    private var adView: AdView? = null
    /**
     * Null until loadPhraseList runs. If loadPhrases returns null, the !! in loadPhraseList throws
     * inside its try and no adapter is set.
     */
    private var phrases: ArrayList<SpeakingPhrase>? = null
    private var adapter: SentencesAdapter? = null

    /**
     * True from the start of playRemoteAudio until the completion, error or exception path clears
     * it; while it is true, further pronounce taps are ignored.
     */
    private var isSampleLoading = false
    /**
     * A new player is created for each sample request. onDestroy checks isInitialized because the
     * user may never have requested a sample.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private var isPreparing = false

    private lateinit var loadingText: TextView
    private lateinit var speakingDetailLayout: RelativeLayout
    private lateinit var playSampleButton: Button
    private lateinit var recordButton: Button
    private lateinit var playRecordingButton: Button
    private lateinit var phraseText: TextView
    /**
     * Set only by rowClickListener. The recording path and the sample name are both derived from
     * its phraseId and position.
     */
    private var selectedPhrase: SpeakingPhrase? = null

    /**
     * Non-null only between a successful start in startRecording and the next stopRecording.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Non-null from a play tap until playback completes, is stopped, or another phrase is
     * selected.
     */
    private var recordingPlayer: MediaPlayer? = null
    private var isRecording = false
    private var isPlayingRecording = false

    private lateinit var recordingEnabledBackground: Drawable
    private lateinit var recordingDisabledBackground: Drawable

    private lateinit var listenBackground: Drawable
    private lateinit var recordBackground: Drawable

    /**
     * Prefix for both file names. For phraseId "12" the recording is <external
     * files>/el_sentences/commonly_used_12.3gp and the sample is commonly_used.12.mp3.
     */
    private var fileKey = "commonly_used"

    /**
     * Attached to each row's phraseLayout. getView stores the row's SpeakingPhrase in that view's
     * tag, so the listener reads the item back from the clicked view.
     */
    private val rowClickListener = View.OnClickListener { v ->
        selectedPhrase = v.tag as SpeakingPhrase
        phraseText.text = selectedPhrase!!.phraseFo
        recordButton.text = "Record"

        // This path expression is repeated in startRecording and btnPlayRecording and must stay
        // identical in all three places. The play button's background shows whether a recording
        // already exists for this phrase.
        val recordingFile: String = getExternalFilesDir(null)!!.absolutePath + "/el_sentences/" + fileKey + "_" + selectedPhrase!!.phraseId + ".3gp"
        val file = File(recordingFile)

        if (!file.exists()) {
            playRecordingButton.background = recordingDisabledBackground
        } else {
            playRecordingButton.background = recordingEnabledBackground
        }

        // Selecting a phrase stops a running recording or playback and resets the record and
        // playback flags so the buttons start fresh for the new file.
        try {
            stopRecording()
        } catch (e: Exception) {
        }
        recordingPlayer?.release()
        recordingPlayer = null
        playRecordingButton.text = "Play Rec"
        isPlayingRecording = false
        isRecording = false

        // Slide up the detailed speaking view
        // The detail view only animates in when it is hidden. Tapping another row while it is open
        // just swaps the phrase.
        if (speakingDetailLayout.visibility == View.INVISIBLE) {
            // onStart makes the layout visible because it is still INVISIBLE when the animation
            // begins.
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .onStart { speakingDetailLayout.visibility = View.VISIBLE }
                .playOn(speakingDetailLayout)
        }
    }

    /**
     * Inner class so that it can reach rowClickListener, getSystemService and the typeface.
     * Recycled rows keep their ViewHolder in the root view's tag.
     */
    private inner class SentencesAdapter(
        context: Context,
        textViewResourceId: Int,
        private val phraseItems: ArrayList<SpeakingPhrase>
    ) : ArrayAdapter<SpeakingPhrase>(context, textViewResourceId, phraseItems) {

        /**
         * Both row kinds come from the same layout. Phrase rows have a non-empty phraseId, while
         * label rows (asset lines without '|') have an empty one, and the two are switched by
         * visibility rather than by view type.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder?

            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.row_sentence, null)

                holder = ViewHolder().apply {
                    phraseView = view.findViewById(R.id.txtPhrase)
                    subPhraseView = view.findViewById(R.id.txtSubPhrase)
                    phraseLayout = view.findViewById(R.id.relPhrase)
                    phraseLayout.setOnClickListener(rowClickListener)
                    labelView = view.findViewById(R.id.txtLabel)
                }

                // The root view's tag holds the holder, while phraseLayout's tag holds the bound
                // item. These are two separate tags.
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder?
            }

            val item = phraseItems[position]
            // Records the list index so that btnPronounce can pass selectedPhrase.position to
            // playRemoteAudio, which marks that row as playing.
            item.position = position

            if (item.phraseId != "") {
                // The tag is refreshed on every bind, because a recycled row would otherwise hand
                // the previous item to rowClickListener.
                holder?.phraseLayout?.tag = item
                holder?.phraseLayout?.visibility = View.VISIBLE
                holder?.labelView?.visibility = View.INVISIBLE

                holder?.phraseView?.text = item.phraseFo
                holder?.subPhraseView?.text = item.phraseEn

                // Apply Bubblegum Sans font to the sub-phrase
                holder?.subPhraseView?.typeface = bubblegumTypeface

                // The default background is set first because a recycled row may still carry the
                // highlight; the highlight is then reapplied only when this item is playing.
                holder?.phraseLayout?.setBackgroundColor(Color.parseColor("#757577"))
                if (item.playing) {
                    holder?.phraseLayout?.setBackgroundColor(Color.parseColor("#91D113"))
                }
            } else {
                // INVISIBLE keeps the phrase layout's space in the row while the label is shown
                // over it.
                holder?.phraseLayout?.visibility = View.INVISIBLE
                holder?.labelView?.visibility = View.VISIBLE
                holder?.labelView?.text = item.phraseEn
            }

            return view
        }
    }

    /**
     * Creates a fresh player, marks the row as playing, and prepares the remote file
     * asynchronously; playback starts from the prepared callback. The completion listener, the
     * error listener and the catch block each clear isSampleLoading, unmark the row and clear the
     * loading text, so the next request is accepted again.
     */
    private fun playRemoteAudio(fileName: String, phraseIndex: Int) {
        if (isSampleLoading) return

        isSampleLoading = true
        // The loading flag is cleared here too, otherwise every later tap would be ignored.
        if (!AppUtils.isNetworkAvailable(this)) {
            isSampleLoading = false
            loadingText.text = ""
            AppUtils.showMessage(this, "Internet unavailable!", 120)
            return
        }

        try {
            isPreparing = true
            mediaPlayer = MediaPlayer()
            configureAudioStream()

            val path = "https://media-host.example/elearning_french_sentences/$fileName"

            // phraseIndex is the position that getView stored on the item, so it indexes phrases
            // directly.
            phrases!![phraseIndex].playing = true
            adapter!!.notifyDataSetChanged()
            loadingText.text = "Loading..."

            // mp is the same object as mediaPlayer, so after a full playback the field holds a
            // released player; onDestroy allows for that.
            mediaPlayer.setOnCompletionListener { mp ->
                try {
                    isSampleLoading = false
                    mp.release()
                    phrases!![phraseIndex].playing = false
                    adapter!!.notifyDataSetChanged()
                    loadingText.text = ""
                } catch (e: Exception) {
                    isSampleLoading = false
                    phrases!![phraseIndex].playing = false
                    adapter!!.notifyDataSetChanged()
                    loadingText.text = ""
                }
            }
            mediaPlayer.setDataSource(path)

            // Playback can only start once the asynchronous prepare finishes.
            mediaPlayer.setOnPreparedListener { startSamplePlayback() }

            mediaPlayer.setOnErrorListener(
                object : MediaPlayer.OnErrorListener {
                    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                        try {
                            mediaPlayer.release()
                        } catch (e: Exception) {
                            // Ignore release error
                        }

                        isSampleLoading = false
                        phrases!![phraseIndex].playing = false
                        adapter!!.notifyDataSetChanged()
                        loadingText.text = ""
                        // Returning false makes MediaPlayer also invoke the completion listener,
                        // which repeats the same reset.
                        return false
                    }
                }
            )

            // Returns at once. The loading text stays up until the completion or error listener
            // clears it.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            isSampleLoading = false
            phrases!![phraseIndex].playing = false
            adapter!!.notifyDataSetChanged()
            loadingText.text = ""
        }
    }

    /**
     * Without microphone permission this only asks for it and returns, so the user has to tap
     * Record again after granting it. The source, format and encoder must be set before the output
     * file and prepare, in the order MediaRecorder requires.
     */
    private fun startRecording() {
        if (!AppUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            requestRecordPermission()
            return
        }

        val rec = MediaRecorder()
        rec.setAudioSource(MediaRecorder.AudioSource.MIC)
        rec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

        val filePath: String = getExternalFilesDir(null)!!.absolutePath + "/el_sentences/" + fileKey + "_" + selectedPhrase!!.phraseId + ".3gp"
        rec.setOutputFile(filePath)

        // A recorder that fails to prepare or start is released before the failure goes on to
        // the btnRecord handler.
        try {
            rec.prepare()
            rec.start()
        } catch (e: Exception) {
            rec.release()
            throw e
        }

        // The field and flag are set only after start succeeds, so a failure leaves isRecording
        // false.
        recorder = rec
        isRecording = true
        recordButton.text = "Stop Rec"
    }

    /**
     * stop() throws if no audio data was captured yet. The recorder is released either way, and
     * the btnRecord handler catches that and resets the button state.
     */
    private fun stopRecording() {
        if (recorder != null) {
            try {
                recorder!!.stop()
            } finally {
                // Runs even when stop throws, and the exception then continues to the caller.
                recorder!!.release()
                recorder = null
            }
        }
    }

    /**
     * Must run on a newly created mediaPlayer before setDataSource and prepare. It uses
     * AudioAttributes on Lollipop and later and the legacy stream type below that.
     */
    private fun configureAudioStream() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
            mediaPlayer.setAudioAttributes(attributes)
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    private fun updateScore() {
        val scoreView = findViewById<TextView>(R.id.score)
        // Called once from onCreate, so the shown score is not refreshed later while the activity
        // stays open.
        scoreView.text = LessonProgress.getScore(this).toString()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            // onEnd sets the panel to INVISIBLE, which is the state rowClickListener checks before
            // playing the entry animation again.
            R.id.btnCloseSpeakingDetail -> {
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(200)
                    .repeat(0)
                    .onStart { speakingDetailLayout.visibility = View.VISIBLE }
                    .onEnd { speakingDetailLayout.visibility = View.INVISIBLE }
                    .playOn(speakingDetailLayout)
            }

            // Toggle: the first tap starts recording and the second stops it. The catch handles a
            // prepare or start failure rethrown by startRecording, and a stop that throws because
            // nothing was captured yet.
            R.id.btnRecord -> {
                try {
                    if (!isRecording) {
                        startRecording()
                    } else {
                        stopRecording()
                        isRecording = false
                        recordButton.text = "Record"
                        isPlayingRecording = false
                        // The file now exists, so the playback button is shown as enabled.
                        playRecordingButton.background = recordingEnabledBackground
                    }
                } catch (e: Exception) {
                    isRecording = false
                    isPlayingRecording = false
                    recordButton.text = "Record"
                }
            }

            // The first tap prepares a player asynchronously and its prepared callback starts
            // playback and shows "Stop"; a tap while playing stops and releases it.
            R.id.btnPlayRecording -> {
                try {
                    val path: String = getExternalFilesDir(null)!!.absolutePath + "/el_sentences/" + fileKey + "_" + selectedPhrase!!.phraseId + ".3gp"
                    val recordingFile = File(path)

                    // With no recording for this phrase the tap does nothing.
                    if (!recordingFile.exists()) return

                    if (!isPlayingRecording) {
                        // A player that exists but is not yet playing, because it is still
                        // preparing, is reused, and its listeners are set again below.
                        if (recordingPlayer == null) {
                            val player = MediaPlayer()
                            player.setDataSource(path)
                            player.prepareAsync()
                            recordingPlayer = player
                        }

                        recordingPlayer?.setOnCompletionListener {
                            isPlayingRecording = false
                            playRecordingButton.text = "Play Rec"
                            recordingPlayer?.release()
                            recordingPlayer = null
                        }

                        recordingPlayer?.setOnPreparedListener {
                            isPlayingRecording = true
                            playRecordingButton.text = "Stop"
                            recordingPlayer?.start()
                        }
                    } else {
                        isPlayingRecording = false
                        recordingPlayer?.stop()
                        recordingPlayer?.release()
                        recordingPlayer = null
                        playRecordingButton.text = "Play Rec"
                    }
                } catch (e: Exception) {
                    isPlayingRecording = false
                    playRecordingButton.text = "Play Rec"
                }
            }

            // For phraseId "12" this requests commonly_used.12.mp3 and highlights the row at
            // selectedPhrase.position.
            R.id.btnPronounce -> playRemoteAudio("$fileKey.${selectedPhrase!!.phraseId}.mp3", selectedPhrase!!.position)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // All cleanup shares one try, so an exception in an earlier step skips the steps after it;
        // print writes the message to standard output.
        try {
            adView?.destroy()
            if (::mediaPlayer.isInitialized) {
                // A sample that played to its end was released already, and stop() then throws.
                try {
                    mediaPlayer.stop()
                } catch (e: IllegalStateException) {
                }
                mediaPlayer.release()
            }

            recordingPlayer?.release()
            recordingPlayer = null

            stopRecording()
        } catch (e: Exception) {
            print(e.message)
        }
    }

    /**
     * Called only from the prepared listener set in playRemoteAudio.
     */
    private fun startSamplePlayback() {
        mediaPlayer.start()
    }

    private fun loadPhraseList() {
        try {
            // The asset must be parsed before the adapter can be built, because the adapter holds
            // this same list and its items carry the playing flags.
            phrases = loadPhrases(this, "content/common_sentences.txt")

            adapter = SentencesAdapter(this, R.layout.row_sentence, phrases!!)
            listView!!.adapter = adapter
        } catch (e: Exception) {
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 is the code that requestRecordPermission uses.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            val grantResult = grantResults[0]
        }
    }

    /**
     * Called from onCreate and again from startRecording when permission is missing; if permission
     * is already held it does nothing.
     */
    private fun requestRecordPermission() {
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (!AppUtils.hasPermission(this, permissions[0])) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    /**
     * Adds a banner to the container and loads it; the listener hides it on failure and shows it
     * on success. NoClassDefFoundError is caught separately because it is an Error, not an
     * Exception.
     */
    private fun loadAd() {
        try {
            val container = findViewById<LinearLayout>(R.id.adViewContainerMain)

            adView = AdView(this).apply {
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
            }

            adView!!.visibility = View.VISIBLE
            container.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The ad size has to be set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * The drawables are created before any button background uses them, and the views are looked
     * up before loadPhraseList and the panel handlers need them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sentences)

        // Button backgrounds
        recordingEnabledBackground = DrawableHelper.createColorCircle(resources, 20f, Color.parseColor("#10A8F9"))
        recordingDisabledBackground = DrawableHelper.createColorCircle(resources, 20f, Color.parseColor("#D3D4D5"))
        listenBackground = DrawableHelper.createColorCircle(resources, 20f, Color.parseColor("#0DD56B"))
        recordBackground = DrawableHelper.createColorCircle(resources, 20f, Color.parseColor("#EAA212"))

        // Asks for microphone access up front so that the first Record tap can usually start at
        // once.
        requestRecordPermission()

        // Initialize text views and buttons
        val formTitle = findViewById<TextView>(R.id.form_title)
        formTitle.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)

        val scoreView = findViewById<View>(R.id.score)
        if (scoreView is TextView) {
            scoreView.typeface = boldTypeface
        }

        val backButton = findViewById<ImageButton>(R.id.backbutton)
        backButton.setOnClickListener(this)

        val backRelView = findViewById<RelativeLayout>(R.id.relBack)
        backRelView.setOnClickListener(this)

        listView = findViewById<ListView>(R.id.lstList)
        loadingText = findViewById(R.id.txtLoading)
        loadingText.text = ""

        speakingDetailLayout = findViewById<RelativeLayout>(R.id.relSpeakingDetail)
        val closeButton = findViewById<ImageButton>(R.id.btnCloseSpeakingDetail)
        closeButton.setOnClickListener(this)

        phraseText = findViewById(R.id.txtText)
        playSampleButton = findViewById(R.id.btnPronounce)
        playSampleButton.background = listenBackground

        recordButton = findViewById(R.id.btnRecord)
        recordButton.background = recordBackground

        playRecordingButton = findViewById(R.id.btnPlayRecording)
        playSampleButton.setOnClickListener(this)
        recordButton.setOnClickListener(this)
        playRecordingButton.setOnClickListener(this)

        loadPhraseList()
        updateScore()

        // Hidden at start so that the first row tap plays the entry animation.
        speakingDetailLayout.visibility = View.INVISIBLE

        loadAd()
    }

    /**
     * Each non-comment line is "id|english|french", for example "7|Hello|Bonjour" gives phraseId
     * "7", phraseEn "Hello", phraseFo "Bonjour". A line without '|' becomes a label whose text is
     * the trimmed line, with an empty id. Any exception while reading returns null for the whole
     * file.
     */
    private fun loadPhrases(context: Context, fileName: String?): ArrayList<SpeakingPhrase>? {
        try {
            val phraseList = ArrayList<SpeakingPhrase>()
            val assetManager: AssetManager = context.assets
            val inputStream = assetManager.open(fileName!!)
            val reader = BufferedReader(InputStreamReader(inputStream))

            var line: String?
            while (true) {
                line = reader.readLine() ?: break

                // A line is skipped if it contains "//" anywhere, not only at its start, or if it
                // is blank after trimming.
                if (line.trim().contains("//") || line.trim() == "") continue

                val parts = line.split('|')
                if (parts.size > 1) {
                    val phraseId = parts[0]
                    val phraseEn = parts[1]
                    val phraseFo = parts[2]
                    phraseList.add(SpeakingPhrase(phraseEn, phraseFo, phraseId, false, -1, ""))
                } else {
                    phraseList.add(SpeakingPhrase(line.trim(), "", "", false, -1, ""))
                }
            }

            reader.close()
            inputStream.close()
            return phraseList
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Holds the row's views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        lateinit var phraseView: TextView
        lateinit var subPhraseView: TextView
        lateinit var phraseLayout: LinearLayout
        lateinit var labelView: TextView
    }

    /**
     * phraseFo is the large row text and the panel text, and phraseEn is the text beneath it or
     * the label text. playing drives the row highlight, position is set by getView, and
     * loadPhrases always passes an empty transliteration.
     */
    class SpeakingPhrase(
        val phraseEn: String,
        val phraseFo: String,
        val phraseId: String,
        var playing: Boolean,
        var position: Int,
        val transliteration: String
    )
}
