package com.sysania.utils

/**
 * Checks on text typed by the user (passwords, phone numbers) and on values from the server.
 */
object Validations {

    /** True when [text] is null or has no characters. */
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun isEqual(first: String, second: String): Boolean = first == second

    /** True when [text] holds at least one digit. */
    fun hasNumbers(text: String): Boolean = text.any { it.isDigit() }
}
