package blush;

import android.content.Context;

import gpuimage.GpuImageBrightnessFilter;
import gpuimage.GpuImageFilter;

/**
 * Makes the whitening filter: a brightness lift.
 */
public class BlushProcessor {
    public static final float WHITENING = 0.15f;

    public GpuImageFilter load(Context context) {
        // A new filter on every call, always at the WHITENING level.
        return new GpuImageBrightnessFilter(WHITENING);
    }
}
