/*
 * Told which letter of an index was picked and at what position, or that the pick was cleared.
 */
package com.obrabex.libs.carins.service.location;

public interface OnLetterSelectedListener {
    void onSelected(int index, char letter);

    void onSelectionCleared();
}
