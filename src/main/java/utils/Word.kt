/*
 * Holds one French word with its picture and audio names; every language property calls
 * translation with a fixed code.
 */
package utils

/** One word: the French word, its picture and audio names, and its translations by language code. */
class Word(val french: String, val imageName: String, val audio: String, private val translations: Map<String, String>) {
    /**
     * fr is checked before the map, so a map entry under fr is never read; an absent code gives an
     * empty string, never null, so translation("xx") is "".
     */
    fun translation(language: String): String = if (language == "fr") french else translations[language] ?: ""

    /**
     * These codes match LanguageDialog.CODES except fr, which needs no property since french
     * already holds it.
     */
    val english get() = translation("en")
    val arabic get() = translation("ar")
    val bengali get() = translation("bn")
    val chineseSimplified get() = translation("cns")
    val chineseTraditional get() = translation("cnt")
    val czech get() = translation("cs")
    val danish get() = translation("da")
    val german get() = translation("de")
    val spanish get() = translation("es")
    val finnish get() = translation("fi")
    val greek get() = translation("gr")
    val hebrew get() = translation("he")
    val hindi get() = translation("hi")
    val hungarian get() = translation("hu")
    val indonesian get() = translation("id")
    val italian get() = translation("it")
    val japanese get() = translation("ja")
    val korean get() = translation("ko")
    val malay get() = translation("ms")
    val norwegian get() = translation("nb")
    val dutch get() = translation("nl")
    val polish get() = translation("po")
    val portuguese get() = translation("pt")
    val romanian get() = translation("ro")
    val russian get() = translation("ru")
    val swedish get() = translation("sv")
    val thai get() = translation("th")
    val turkish get() = translation("tr")
    val ukrainian get() = translation("uk")
    val vietnamese get() = translation("vi")
}
