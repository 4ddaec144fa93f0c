// Stand-in for jp.wasabeef.fresco.processors.BlurPostprocessor (fresco-processors is not served by
// any registry; written from GroupDetailActivity's call): a Fresco 0.12 postprocessor that blurs
// the image. The image is shrunk by sampling, each colour channel is averaged over a box of
// (2 * radius + 1) pixels across and then down, and the result is stretched back over the
// destination bitmap.
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    private final int radius;
    private final int sampling;

    /**
     * Context is ignored here; the library passes it to RenderScript for its blur, so its results
     * differ from this box blur.
     */
    public BlurPostprocessor(Context context, int radius, int sampling) {
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        boxBlur(pixels, across, width, height, 1, width);
        boxBlur(across, pixels, height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (width != dest.getWidth() || height != dest.getHeight()) {
            blurred = Bitmap.createScaledBitmap(blurred, dest.getWidth(), dest.getHeight(), true);
        }
        int[] out = new int[dest.getWidth() * dest.getHeight()];
        blurred.getPixels(out, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
        dest.setPixels(out, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
    }

    /**
     * Averages each pixel with its neighbours along one direction, clamped at the edges: there
     * are lines lines of length pixels, a step of step between pixels of a line and of lineStep
     * between lines.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int color = in[base + Math.min(length - 1, Math.max(0, i + k)) * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                int n = 2 * radius + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("radius=" + radius + ",sampling=" + sampling);
    }
}
