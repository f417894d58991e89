package com.sysania.domain.entities

/**
 * A received SMS code, one digit per field, posted on the event bus to fill the code boxes.
 */
class SMSCode(val n1: String, val n2: String, val n3: String, val n4: String)
