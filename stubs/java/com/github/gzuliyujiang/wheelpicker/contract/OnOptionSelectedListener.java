/*
 * Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang:wheelpicker, not served):
 * called members only.
 */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
