/*
 * Loads the Alphabet topic's words once and binds them to a GridView through LetterAdapter. A tap
 * plays the tapped letter's audio. The grid's position indexes the same letters list the adapter
 * shows.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import utils.FontLoader
import utils.TopicType
import utils.Word

/** The Alphabet topic's letters in a grid; a tap plays the letter's audio. */
class CharactersActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var letters: ArrayList<Word>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_characters)
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        title.text = TopicType.Alphabet.french
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)

        // Reads every row of words.txt whose first field is the Alphabet constant's name.
        letters = AppUtils.loadTopicWords(this, TopicType.Alphabet.name)
        val grid = findViewById<GridView>(R.id.gridView)
        grid.adapter = LetterAdapter(this, letters)
        grid.setOnItemClickListener { _, _, position, _ -> AppUtils.playAudio(this, letters[position].audio) }
    }

    override fun onClick(v: View) {
        // Only the back controls have this listener, so any click closes the screen.
        finish()
    }

    private inner class LetterAdapter(context: Context, private val items: ArrayList<Word>) :
        ArrayAdapter<Word>(context, R.layout.row_grid, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused and fully rebound below; the cast needs the adapter's
            // context to be an Activity, which it is here.
            val row = convertView ?: (context as Activity).layoutInflater.inflate(R.layout.row_grid, parent, false)
            val text = row.findViewById<TextView>(R.id.text)
            text.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", context)
            text.text = items[position].french
            AppUtils.loadImage(context, row.findViewById<ImageView>(R.id.image), items[position].imageName, 120, 120)
            return row
        }
    }
}
