package job;

/**
 * Scope whose work is a job that is active until it completes or is cancelled.
 */
public interface JobScope {
    boolean isActive();
}
