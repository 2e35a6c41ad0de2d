// Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout, not served): called members only.
package com.daasuu.bl;

/**
 * Side of the bubble that carries the arrow.
 */
public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
