package app.listeners;

public final class ScaleParams {
    public final float scale;
    public final int size;

    public ScaleParams(float scale, int size) {
        this.scale = scale;
        this.size = size;
    }
}
