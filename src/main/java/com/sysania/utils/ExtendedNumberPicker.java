/*
 * Clears the selection divider drawable of this NumberPicker subclass through reflection when it
 * is inflated from XML attributes. Each step is guarded: if the class or field can't be found or
 * written, the stack trace is printed and the picker keeps its default divider.
 */
package com.sysania.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class ExtendedNumberPicker extends NumberPicker {

    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Class<?> numberPickerClass = null;
        Field selectionDivider = null;

        try {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        if (numberPickerClass != null) {
            try {
                // getDeclaredField searches only NumberPicker itself, where the private field is
                // declared, not this subclass.
                selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // Hide the selection divider by clearing the private drawable via reflection
        if (selectionDivider != null) {
            try {
                // The field is private, so access checks are suppressed before writing; only this
                // instance changes.
                selectionDivider.setAccessible(true);

                selectionDivider.set(this, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
