package utils

/** How many of a topic's words are done. */
class TopicProgress(val total: Int, val completed: Int)
