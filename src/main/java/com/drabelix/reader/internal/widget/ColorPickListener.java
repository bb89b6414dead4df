package com.drabelix.reader.internal.widget;

/**
 * Told of every colour the person picks in a {@link ColorPickerView}.
 */
public interface ColorPickListener {

    void onColorPicked(int color);
}
