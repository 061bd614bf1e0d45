/*
 * Keeps a running sum and count of positive float samples and caches either the plain sum
 * (cumulative mode) or the mean, recomputed on each accepted sample.
 */
package com.renlaro.app.cloudgame;

public class AverageCounter {
    private final boolean cumulative;
    private float sum;
    private int count;
    private float average;

    public AverageCounter(boolean cumulative) {
        this.cumulative = cumulative;
    }

    public void addSample(float value) {
        // Zero and negative samples are dropped entirely, e.g. samples 4, 0, 2 give mean 3, not 2.
        if (value > 0) {
            sum += value;
            count++;
            average = computeAverage();
        }
    }

    public float getAverage() {
        return average;
    }

    public float computeAverage() {
        if (cumulative) {
            return sum;
        }
        if (count > 0) {
            return sum / count;
        }
        return 0f;
    }

    public void reset() {
        sum = 0f;
        count = 0;
    }

}
