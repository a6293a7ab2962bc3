package app.listeners;

/**
 * An ObjectPool tagged with the object type it creates.
 */
public final class TypedPool extends ObjectPool {

    // 0 pools Matrix objects, anything else RectF objects
    public final int poolType;

    public TypedPool(int poolType) {
        this.poolType = poolType;
    }
}
