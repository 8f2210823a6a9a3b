/*
 * Plain public fields holding defaults that any caller may overwrite.
 */
package com.obrabex.libs.carins.service.location;

/**
 * The letter index's look: text size and spacing between letters in px, and the letter colour.
 */
public class ViewParams {
    public int textSize = 24;
    public int textColor = 0xFF3F8FD2;
    public int itemSpacing = 8;
}
