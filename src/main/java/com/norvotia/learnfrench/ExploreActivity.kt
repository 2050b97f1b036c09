package com.norvotia.learnfrench

/** The topic menu's games over the words of every topic ("Topic" = "-"). */
class ExploreActivity : ActionsActivity() {
    override fun readTopic(): String = "-"

    override fun titleOf(topic: String): String = "Explore"
}
