package gpuimage;

/**
 * Stand-in for the GPU renderer's brightness filter: adds brightness (-1 to 1) to each colour
 * channel.
 */
public class GpuImageBrightnessFilter extends GpuImageFilter {
    public GpuImageBrightnessFilter(float brightness) {
        float lift = brightness * 255;
        colorMatrix.set(new float[]{
                1, 0, 0, 0, lift,
                0, 1, 0, 0, lift,
                0, 0, 1, 0, lift,
                0, 0, 0, 1, 0});
    }
}
