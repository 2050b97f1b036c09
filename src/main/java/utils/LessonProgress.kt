package utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Stored course progress: the score, the id of the last completed lesson, and the step (0 to 3)
 * of the lesson in progress, that is the lesson game to play next.
 */
object LessonProgress {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("lesson_progress", Context.MODE_PRIVATE)

    fun getScore(context: Context): Int = prefs(context).getInt("score", 0)

    fun addScore(context: Context, points: Int) {
        prefs(context).edit().putInt("score", getScore(context) + points).apply()
    }

    fun getLastCompletedCourse(context: Context): Int = prefs(context).getInt("last_completed_course", 0)

    fun getCourseStep(context: Context): Int = prefs(context).getInt("course_step", 0)

    fun setCourseStep(context: Context, step: Int) {
        prefs(context).edit().putInt("course_step", step).apply()
    }

    /** Called by a lesson's last game: the lesson counts as passed and the next one starts at step 0. */
    fun completeCourse(context: Context, courseId: Int) {
        prefs(context).edit().putInt("last_completed_course", courseId).putInt("course_step", 0).apply()
    }
}
