/*
 * Tracks only whether billing is completed, defaulting to false; unlike AreaConfig it is not
 * Serializable.
 */
package com.sysania.domain.entities

data class Billing(
    var isCompleted: Boolean = false
)
