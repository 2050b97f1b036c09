/*
 * Shows one topic's menu. It reads the topic from the starting Intent and sets the title from it.
 * Taps either close the screen or open a game, passing the same topic as that game's "Topic"
 * extra. Subclasses change only readTopic and titleOf, as ExploreActivity does with "-".
 */
package com.norvotia.learnfrench

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import utils.FontLoader
import utils.TopicType

/** A topic's menu: its two games, and the stickers that are won in them. */
open class ActionsActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var topic: String

    /** The "Topic" the games get: the TopicType name this screen was started with. */
    protected open fun readTopic(): String = intent.extras!!.getString("Topic")!!

    protected open fun titleOf(topic: String): String = TopicType.valueOf(topic).displayName()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_actions)
        // Must run before any tap, since onClick reads the lateinit topic; readTopic throws if the
        // extras or "Topic" are missing.
        topic = readTopic()
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        title.text = titleOf(topic)
        for (id in intArrayOf(R.id.backbutton, R.id.relBack, R.id.btnMedium, R.id.btnPicturePick, R.id.btnStickers)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            R.id.btnMedium -> startActivity(Intent(this, GameMediumActivity::class.java).putExtra("Topic", topic))
            R.id.btnPicturePick -> startActivity(Intent(this, PicturePickActivity::class.java).putExtra("Topic", topic))
            // The stickers screen gets no topic.
            R.id.btnStickers -> startActivity(Intent(this, MyStickersActivity::class.java))
        }
    }
}
