/*
 * Displays the user's stickers in a grid, with a detail panel and an empty-state notice. onCreate
 * applies the custom font, starts the detail and empty panels hidden, and then calls bindViews.
 * bindViews attaches the item click handler, and loadStickers reads the sticker list from
 * AppUtils.settings into data and StickerAdapter. Tapping a cell passes data[position] to
 * showDetail, which fills and reveals the panel; the close button hides it again, and tapping the
 * large image plays a randomly chosen animation on it. The empty notice becomes visible only when
 * the loaded list has no stickers.
 */
package com.norvotia.learnfrench

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import utils.FontLoader
import utils.Sticker

class MyStickersActivity : AppCompatActivity() , OnClickListener {

    private lateinit var customFont:Typeface

    private var gridView: GridView? = null
    private lateinit var relDetail: RelativeLayout
    private lateinit var imgImage: ImageView
    private lateinit var relEmptyInfo: RelativeLayout
    private lateinit var textInfo: TextView
    private lateinit var data:ArrayList<Sticker>
    private var adapter:StickerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers)

        // Runs before bindViews, which reads AppUtils.settings through loadStickers.
        AppUtils.initialize(this)

        customFont = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf",this)

        findViewById<TextView>(R.id.textTitle).typeface = customFont
        findViewById<TextView>(R.id.btnClose).typeface = customFont
        findViewById<TextView>(R.id.textEmptyInfo).typeface = customFont
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<Button>(R.id.btnClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgImage).setOnClickListener(this)

        /** Load empty image  */
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgEmptyInfo),
            R.drawable.coconut_green,
            150,
            150
        )

        relDetail = findViewById(R.id.relDetail)
        imgImage = findViewById(R.id.imgImage)
        textInfo = findViewById(R.id.textInfo)
        relEmptyInfo = findViewById(R.id.relEmpty)

        textInfo.typeface = FontLoader.loadTypeface("fonts/Nunito-Regular.ttf",this)

        // Both overlays start hidden; showDetail and loadStickers are the only places that make
        // them visible again.
        relDetail.visibility = View.INVISIBLE
        relEmptyInfo.visibility = View.INVISIBLE

        bindViews()

    }

    override fun onResume() {
        super.onResume()


    }

    override fun onStart() {
        super.onStart()

    }

    private fun bindViews(){

        gridView = findViewById<GridView>(R.id.gridView)
        // The handler indexes data, the same list given to the adapter, so each position matches
        // the cell that was tapped.
        gridView!!.setOnItemClickListener { _, _, position, _ -> showDetail(data[position]) }

        loadStickers()

    }

    private fun loadStickers() {
        try {
            // If settings is null or getStickers throws, the exception is caught, data may stay
            // unassigned, no adapter is set and the empty notice stays hidden.
            val settings = AppUtils.settings!!

            data = settings.getStickers()

            /** init adapter  */
            adapter = StickerAdapter(this, R.layout.row_grid,data)
            gridView!!.adapter = adapter

            /** show info if there are no stickers  */
            if (data.size <= 0) {
                relEmptyInfo.visibility = View.VISIBLE
            }

        } catch (e: Exception) {

        } finally {

        }

    }

    internal class ViewHolder() {

        var text: TextView? = null
        var image: ImageView? = null
    }

    private inner class StickerAdapter(context: Context, private val layoutId: Int, private val data:ArrayList<Sticker>)
        : ArrayAdapter<Sticker>(context,layoutId, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

            val holder: ViewHolder
            var row = convertView

            // A new row is inflated against parent without being attached, and its views are
            // cached in a ViewHolder stored in the row tag; recycled rows reuse that holder.
            if (row == null) {

                val inflater = (getContext() as Activity).layoutInflater
                row = inflater.inflate(layoutId, parent, false)

                holder = ViewHolder()

                holder.text = row!!.findViewById<TextView>(R.id.text)

                holder.image = row.findViewById<ImageView>(R.id.image)

                // The 120 limits are set once per inflated view, while the bitmap is requested at
                // 170 by 170 on every bind.
                holder.image!!.maxHeight = 120

                holder.image!!.maxWidth = 120

                row.tag = holder

            } else {

                holder = row.tag as ViewHolder
            }

            val sticker = data[position]

            // Text and image are set on every call because a recycled row still shows the sticker
            // it was last bound to.
            holder.text!!.typeface = customFont
            holder.text!!.text = sticker.name
            AppUtils.loadSticker(this@MyStickersActivity,holder.image!!, "stickers", sticker.image, 170, 170)

            return row
        }

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> finish()
            // Closing only hides the panel; the image and name stay loaded until the next
            // showDetail replaces them.
            R.id.btnClose -> relDetail.visibility = View.INVISIBLE
            R.id.imgImage -> playRandomAnimation()
        }
    }

    /** Shows the tapped sticker in the detail panel. */
    private fun showDetail(sticker: Sticker) {
        // The detail image is requested at 300 by 300, larger than the 170 used for grid cells,
        // with the same stickers folder argument.
        AppUtils.loadSticker(this, imgImage, "stickers", sticker.image, 300, 300)
        textInfo.text = sticker.name
        relDetail.visibility = View.VISIBLE
    }

    private fun playRandomAnimation() {
        // Values 0, 1, 2 and 4 pick Shake, Tada, Pulse and Flash; any other value, such as 3,
        // falls through to Bounce.
        val rand = AppUtils.randomInt(0, 4)
        var techniques: YoYo.AnimationComposer

        when (rand) {
            0 -> techniques = YoYo.with(Techniques.Shake)
            1 -> techniques = YoYo.with(Techniques.Tada)
            2 -> techniques = YoYo.with(Techniques.Pulse)
            4 -> techniques = YoYo.with(Techniques.Flash)
            else -> techniques = YoYo.with(Techniques.Bounce)
        }

        // Each builder call returns the composer, so the result is reassigned. The animation
        // pivots on the centre, eases in and out, starts at once, lasts 800 ms and plays once.
        techniques = techniques.pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
        techniques = techniques.interpolate(AccelerateDecelerateInterpolator())
        techniques = techniques.delay(0)
        techniques = techniques.duration(800)
        techniques = techniques.repeat(0)

        techniques.playOn(imgImage)

    }

}
