// Stand-in for jaygoo RangeSeekBar v3 (not served): called members only.
package com.jaygoo.widget;

/** One thumb of a RangeSeekBar. */
public class SeekBar {
    float progress;

    public float getProgress() {
        return progress;
    }
}
