/*
 * Callback interface through which a font colour choice is reported as a list position and a
 * boolean me flag.
 */
package com.zalrarex.applemessenger.pro.adapter;

public interface FontColor {
    void chooseFontColor(int pos, boolean me);
}
