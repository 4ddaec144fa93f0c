/*
 * Linear mapping between two float ranges fixed at construction.
 */
package com.obletec.cmlearning.util;

/**
 * Maps a value of one range linearly onto another, e.g. a stacked card's position onto a colour
 * channel.
 */
public class ValueInterpolator {
    private final float inMin;
    private final float inMax;
    private final float outMin;
    private final float outMax;

    public ValueInterpolator(float inMin, float inMax, float outMin, float outMax) {
        this.inMin = inMin;
        this.inMax = inMax;
        this.outMin = outMin;
        this.outMax = outMax;
    }

    /** inMin gives outMin, inMax gives outMax; an empty input range gives outMin. */
    public float map(float value) {
        if (inMax == inMin) {
            return outMin;
        }
        // Not clamped: with 0..1 onto 255..128, 0.5 gives 255 + 0.5 * -127 = 191.5, and 2 gives 1.
        // Equal input ends return early to avoid dividing by zero.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
