/*
 * Cubic ease-out: returns start at time 0 and start plus end at duration.
 */
package com.symetor.jinyong.imagezoom.easing;

/**
 * Cubic类
 * @hide
 */
public class Cubic {
    /** @hide */
    public static float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

}
