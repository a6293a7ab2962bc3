/*
 * Immutable pair of a scale factor and a quality value, both fixed at construction.
 */
package app.listeners;

public final class ScaleParams {
    public final float scale;
    public final int quality;

    public ScaleParams(float scale, int quality) {
        this.scale = scale;
        this.quality = quality;
    }
}
