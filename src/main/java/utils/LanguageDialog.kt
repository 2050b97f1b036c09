/*
 * Shows a titled dialog whose rows are the upper-cased CODES; tapping a row passes the code at
 * that position to AppUtils.setLanguage, then dismisses.
 */
package utils

import android.app.Activity
import android.app.Dialog
import android.widget.ArrayAdapter
import android.widget.ListView
import com.norvotia.learnfrench.AppUtils

/** Lists the languages the app knows; picking one stores it and closes the dialog. */
class LanguageDialog(activity: Activity) : Dialog(activity) {
    init {
        setTitle("Language")
        val list = ListView(activity)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, CODES.map { it.uppercase() })
        list.setOnItemClickListener { _, _, position, _ ->
            AppUtils.setLanguage(activity, CODES[position])
            dismiss()
        }
        setContentView(list)
    }

    companion object {
        /**
         * Rows and the click handler both index this list, so position 2 shows AR and stores ar.
         */
        val CODES = listOf("en", "fr", "ar", "bn", "cns", "cnt", "cs", "da", "de", "es", "fi", "gr", "he", "hi", "hu",
            "id", "it", "ja", "ko", "ms", "nb", "nl", "po", "pt", "ro", "ru", "sv", "th", "tr", "uk", "vi")
    }
}
