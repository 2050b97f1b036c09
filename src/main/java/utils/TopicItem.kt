package utils

/** One row of the topics grid. */
class TopicItem(val key: String, val type: TopicType, val englishName: String, val imageName: String)
