package utils

/** One quiz round: the word to find and the words offered for it. */
class Round {
    var options: ArrayList<Word>? = null
    var correct: Word? = null
    private var answered = false

    val isCorrect: Boolean get() = answered

    fun setCorrect(value: Boolean) {
        answered = value
    }

    /** Takes n different words, the correct one among them, from the (shuffled) pool. */
    fun setup(n: Int, pool: List<Word>?, correct: Word) {
        val picked = arrayListOf(correct)
        for (word in pool!!) {
            if (picked.size >= n) break
            if (picked.none { it.french.equals(word.french, ignoreCase = true) }) picked.add(word)
        }
        use(correct, picked)
    }

    /** Like setup, for a pool that holds repeats (a small course): options other than the correct one may repeat. */
    fun setupPadded(n: Int, pool: List<Word>?, correct: Word) {
        val others = pool!!.filter { !it.french.equals(correct.french, ignoreCase = true) }.ifEmpty { pool }
        val picked = arrayListOf(correct)
        for (i in 0 until n - 1) picked.add(others[i % others.size])
        use(correct, picked)
    }

    private fun use(correct: Word, picked: ArrayList<Word>) {
        picked.shuffle()
        this.correct = correct
        options = picked
    }
}
