package com.sysania.utils

object StringManagement {
    private val TAG = StringManagement::class.java.simpleName

    fun removePoints(word: String): String {
        return word.replace(".", "")
    }

    fun cutTextIfItPassOfXCharacters(sentence: String, maxChars: Int): String {
        // A length equal to maxChars is still cut: ("abcde", 5) gives "abcde...".
        if (sentence.length < maxChars) {
            return sentence
        } else {
            return sentence.substring(0, maxChars) + "..."
        }
    }

}
