/*
 * Declares an empty public class with no fields or methods.
 */
package com.sysania.domain.entities;

public class SyntheticHelper {
}
