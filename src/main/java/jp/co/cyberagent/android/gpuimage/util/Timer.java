/*
 * Measures elapsed time and frame rate through one static start time shared by every method, so
 * timing and frame counting reset each other's start. start and finish bracket a section;
 * countFPS, called once per frame, logs the average rate every ten calls, then resets the start
 * time and count.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.util.Log;

public class Timer {
    private static long startTime = System.nanoTime();
    private static float counter = 0;

    public Timer() {
        startTime = System.nanoTime();
    }

    public static void start() {
        startTime = System.nanoTime();
    }

    public static void finish() {
        long stopTime = System.nanoTime();
        // Dividing nanoseconds by 1e6 gives milliseconds; for example, 2,500,000 ns logs 2.5 ms.
        Log.i("TAG", "Time passed: " + ((stopTime - startTime) / 1000000f) + " ms");
    }

    public static void countFPS() {
        counter++;

        if (counter >= 10) {
            long stopTime = System.nanoTime();
            // Inverts the average nanoseconds per frame; e.g. 10 frames in 500 ms gives 1e9 / 5e7
            // = 20 FPS.
            float fps = 1e9f / ((stopTime - startTime) / counter);
            Log.i("TAG", "FPS: " + fps);
            startTime = System.nanoTime();
            counter = 0;
        }
    }
}
