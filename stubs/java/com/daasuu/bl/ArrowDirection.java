// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, not served): called members only.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
