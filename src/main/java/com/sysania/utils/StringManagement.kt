/*
 * Small helpers that strip dots and truncate text with an ellipsis.
 */
package com.sysania.utils

object StringManagement {
    private val TAG = StringManagement::class.java.simpleName

    fun removePoints(word: String): String {
        return word.replace(".", "")
    }

    fun cutTextIfItPassOfXCharacters(sentence: String, maxChars: Int): String {
        if (sentence.length <= maxChars) {
            return sentence
        } else {
            // Example: "abcdef" with maxChars 3 gives "abc...".
            return sentence.substring(0, maxChars) + "..."
        }
    }

}
