/*
 * Shows a list of two fixed library sections and opens the one the user taps. onCreate wires both
 * back controls to finish the activity, then populateItems fills items and setupAdapter binds that
 * list to lstList through RowAdapter, so that order must hold. Each row's container carries its
 * section id as a tag and shares clickListener, which passes the tapped view to openSection.
 * openSection maps id 1 or 2 to an activity and ignores any other id.
 */
package com.norvotia.learnfrench

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import utils.LibraryItem

class LibraryActivity : AppCompatActivity() , OnClickListener {

    /**
     * One listener serves every row, and rows are told apart only by the id stored in the
     * container's tag during getView.
     */
    private val clickListener: OnClickListener = OnClickListener { v -> openSection(this@LibraryActivity,v) }
    private var items: ArrayList<LibraryItem>? = null
    private var adapter: RowAdapter? = null
    private lateinit var lstList:ListView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_library)

        lstList = findViewById<ListView>(R.id.lstList)

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        populateItems()
        setupAdapter()

    }

    private fun setupAdapter() {
        try {
            // items!! throws if populateItems has not run yet; any exception here is caught and
            // the list is left without an adapter.
            adapter = RowAdapter(this, R.layout.row_library,items!!)
            lstList.adapter = adapter

        } catch (e: Exception) {

        }

    }

    private fun populateItems() {
        items = ArrayList()

        // Ids 1 and 2 are the values openSection switches on, so a new entry opens nothing until
        // it has a matching branch there.
        items!!.add(LibraryItem(1, "Most commonly used sentences",
            DrawableHelper.createColorCircle(resources, 50f, Color.parseColor("#94BB12"))))
        items?.add(LibraryItem(2, "Find the word based on the description",
            DrawableHelper.createColorCircle(resources, 50f, Color.parseColor("#1BDB9B"))))

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton,R.id.relBack -> finish()
        }
    }

    private class ViewHolder() {
        var container: RelativeLayout? = null
        var title: TextView? = null
    }

    private inner class RowAdapter(context: Context, resource: Int, private val items:ArrayList<LibraryItem>
    ) : ArrayAdapter<LibraryItem>(context,resource,items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

            val holder: ViewHolder
            var view = convertView

            // A recycled row already holds its ViewHolder in its tag, so view lookups and the
            // click listener are set up only when a new row is inflated.
            if (view == null) {

                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.row_library, null)


                holder = ViewHolder()

                holder.container = view!!.findViewById<RelativeLayout>(R.id.relContainer)
                holder.container?.setOnClickListener(clickListener)
                holder.title = view.findViewById<TextView>(R.id.txtTitle)

                view.tag = holder

            } else {
                holder = view.tag as ViewHolder
            }

            // The holder lives in the row's tag and the id in the container's tag, which is a
            // separate view, so rebinding the id never overwrites the holder.
            val item:LibraryItem = items[position]

            /** Set the tag of the container to item id  */
            holder.container?.tag = item.id
            holder.container?.background = item.background
            holder.title?.text = item.title

            return view

        }
    }

    /** Show the corresponding section depending on the button the user clicked  */
    private fun openSection(activity: LibraryActivity,v: View) {

        /** the intent to use  */
        val intent: Intent

        /** Check the tag of the container  */
        when (Integer.parseInt(v.tag.toString())) {
            // The tag is the Int item id, so a row bound to item 2 parses to 2 and opens
            // FindWordViaClueActivity; any other value returns before startActivity.
            1 -> intent = Intent(activity, SentencesActivity::class.java)
            2 -> intent = Intent(activity, FindWordViaClueActivity::class.java)
            else -> return
        }

        activity.startActivity(intent)

    }
}
