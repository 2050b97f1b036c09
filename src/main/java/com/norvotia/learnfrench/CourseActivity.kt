/*
 * Lists the courses in a ListView sorted by id, and styles each row by comparing its id with the
 * last completed course from LessonProgress.getLastCompletedCourse. onCreate loads and sorts the
 * courses into data, attaches CourseAdapter and scrolls to the last completed course, and onResume
 * redraws the rows so progress changes show. Tapping a row's icon or title reads the course id
 * from the view's tag. A course up to one past the last completed one opens ReviewWordsActivity,
 * and a later one shows a dialog naming the current lesson, whose button scrolls the list to the
 * last completed course.
 */
package com.norvotia.learnfrench

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import utils.LessonProgress
import utils.FontLoader

class CourseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Backing list for the adapter, sorted by id; getCourseTitle and selectCurrentLesson search
     * it, so it must be loaded before either runs.
     */
    private lateinit var data: ArrayList<CourseItem>
    private lateinit var adapter: CourseAdapter
    private lateinit var lstList: ListView

    /**
     * Sorts by id ascending; the non-null assertions throw if the list holds a null element.
     */
    private class CourseItemComparator : Comparator<CourseItem?> {
        override fun compare(a: CourseItem?, b: CourseItem?): Int {
            return compareValues(a!!.id, b!!.id)
        }
    }

    /**
     * The id is the key for sorting, for progress comparisons and for the click tags on each row.
     */
    class CourseItem(id: Int, courseText: String, courseImage: String, order: Int) {
        val id: Int
        val text: String
        val image: String
        private val order: Int

        init {
            this.id = id
            this.text = courseText
            this.image = courseImage
            this.order = order
        }
    }

    private inner class CourseAdapter(
        activity: Context,
        resourceId: Int,
        private val items: ArrayList<CourseItem>
    ) :
        ArrayAdapter<CourseItem>(activity, resourceId, items) {
        /**
         * Inflates a row only when no recycled view is given, caching its children in a ViewHolder
         * stored as the row's tag. Click listeners are attached once at inflation, so rebinding
         * only has to update the tags.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val viewHolder: ViewHolder
            if (convertView == null) {
                val inflater =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.row_vocabmap, null)
                viewHolder = ViewHolder()
                viewHolder.circle = convertView!!.findViewById(R.id.relCircle)
                viewHolder.btnIcon = convertView!!.findViewById(R.id.btnIcon)
                viewHolder.btnTitle = convertView!!.findViewById(R.id.btnTitle)
                viewHolder.btnTitle.setTypeface(
                    FontLoader.loadTypeface(
                        "fonts/Nunito-Regular.ttf",
                        this@CourseActivity
                    )
                )
                viewHolder.btnIcon.setOnClickListener(this@CourseActivity.itemClickListener)
                viewHolder.btnTitle.setOnClickListener(this@CourseActivity.itemClickListener)
                viewHolder.imgPassed = convertView!!.findViewById(R.id.imgPassed)
                viewHolder.imgCurrent = convertView!!.findViewById(R.id.imgCurrent)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            val item = items[position]
            // Tags are reset on every bind so a recycled row reports its new course id when
            // clicked.
            viewHolder.btnIcon.tag = item.id
            viewHolder.btnTitle.tag = item.id
            AppUtils.loadImage(
                this@CourseActivity,
                viewHolder.btnIcon,
                item.image,
                200,
                200
            )
            viewHolder.btnTitle.text = item.text
            // Progress is read again for each row, so notifyDataSetChanged picks up newly
            // completed courses.
            val cur = LessonProgress.getLastCompletedCourse(this@CourseActivity)
            // Every bind first resets the row to the locked look, because a recycled view keeps
            // whatever state its previous course left.
            viewHolder.imgPassed.visibility = View.INVISIBLE
            viewHolder.btnTitle.setBackgroundResource(R.drawable.world_title_0)
            viewHolder.btnIcon.alpha = 0.3f
            // With cur = 3, ids 1 to 3 show the passed mark at full opacity, id 4 gets the current
            // styling below, and ids 5 and up stay dimmed at 0.3.
            if (item.id <= cur) {
                viewHolder.imgPassed.visibility = View.VISIBLE
                viewHolder.btnTitle.setBackgroundResource(R.drawable.world_title_1)
                viewHolder.btnIcon.alpha = 1.0f
            }
            convertView!!.setBackgroundColor(Color.TRANSPARENT)
            viewHolder.imgCurrent.visibility = View.INVISIBLE
            // When cur is 0, only course id 1 is marked current.
            if (item.id == cur + 1) {
                viewHolder.btnTitle.setBackgroundResource(R.drawable.world_title_2)
                viewHolder.btnIcon.alpha = 1.0f
                viewHolder.imgCurrent.visibility = View.VISIBLE
            }
            return convertView
        }
    }

    private class ViewHolder {
        lateinit var circle: RelativeLayout
        lateinit var btnIcon: ImageButton
        lateinit var btnTitle: Button
        lateinit var imgPassed: ImageView
        lateinit var imgCurrent: ImageView
    }

    private val itemClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        val cur = LessonProgress.getLastCompletedCourse(this)
        // The tag holds the Int id set in getView; it is turned into text and parsed back to an
        // Int.
        val id = v.tag.toString().toInt()
        val next = cur + 1
        // Lessons past the next one are locked: tell the user which lesson is current
        if (id > next) {
            val dialog = Dialog(this, R.style.CustomDialog)
            dialog.setContentView(R.layout.custom_info_dialog)
            val tvMessage = dialog
                .findViewById<TextView>(
                    R.id.message
                )
            tvMessage.typeface = FontLoader.loadTypeface(
                "fonts/Nunito-Regular.ttf",
                this
            )
            // getCourseTitle returns an empty string when no course has id next, for example after
            // the last course is completed.
            tvMessage.text = "Your current lesson is ''" + getCourseTitle(next) + "''."
            val tv = dialog
                .findViewById<TextView>(
                    R.id.btnYES
                )
            tv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
            val rel = dialog
                .findViewById<RelativeLayout>(
                    R.id.relDialog
                )
            // Fixes the dialog body height at 110 dp, converted to pixels for this device.
            rel.layoutParams.height = AppUtils.dpToPx(this, 110)
            dialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            // Button Click Listener
            val onYesClick = View.OnClickListener {
                // Scrolls to the last completed course, which is the row just above the current
                // one.
                selectCurrentLesson()
                dialog.dismiss()
            }
            tv.setOnClickListener(onYesClick)
            dialog.show()
        } else {
            // Any id up to and including next opens the review screen, so completed courses can be
            // reviewed again.
            val intent = Intent(
                this,
                ReviewWordsActivity::class.java
            )
            // With NO_HISTORY the review activity is not kept on the back stack once the user
            // leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra(
                "course_id",
                v.tag.toString().toInt()
            )
            intent.putExtra(
                "course_title", getCourseTitle(
                    v.tag.toString()
                        .toInt()
                )
            )
            startActivity(intent)
        }
    }

    /**
     * Linear search by id; returns an empty string when no course matches.
     */
    private fun getCourseTitle(id: Int): String {
        for (item in data) {
            if (item.id == id) {
                return item.text
            }
        }
        return ""
    }

    private fun selectCurrentLesson() {
        val cur = LessonProgress.getLastCompletedCourse(this)
        // cur 0 means nothing is completed, so the list goes to the top. If cur is not found in
        // data, the position is left unchanged.
        if (cur != 0) {
            for (i in data.indices) {
                val item = data[i]
                if (item.id == cur) {
                    lstList.setSelection(i)
                    return
                }
            }
        } else {
            lstList.setSelection(0)
        }
    }

    private fun loadCourses() {
        val items =
            AppUtils.getCourseItems(this)
        data = ArrayList(
            items.sortedWith(
                CourseItemComparator()
            )
        )
    }

    /**
     * An exception during creation is caught and ignored, which leaves adapter uninitialized; the
     * catch in onResume covers that case.
     */
    private fun setupAdapter() {
        try {
            adapter = CourseAdapter(
                this,
                R.layout.row_vocabmap, data
            )
            lstList.adapter = adapter
        } catch (ex: Exception) {
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // The back button and the surrounding back area both close the screen.
        if (id == R.id.backbutton || id == R.id.relBack) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        // The status bar color can only be set on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#7DEC88")
        }
        findViewById<ImageButton>(R.id.backbutton)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack)
            .setOnClickListener(this)
        val tv = findViewById<TextView>(R.id.form_title)
        tv.typeface = FontLoader.loadTypeface("fonts/Nunito-Bold.ttf", this)
        lstList = findViewById(R.id.lstList)
        // Order matters: the adapter needs data, and selecting a position needs the adapter
        // attached.
        loadCourses()
        setupAdapter()
        selectCurrentLesson()
    }

    public override fun onResume() {
        super.onResume()
        try {
            // Redraws rows after returning from ReviewWordsActivity so updated progress is shown.
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
        }
    }
}
