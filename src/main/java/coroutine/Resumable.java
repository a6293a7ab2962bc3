package coroutine;

/**
 * Continuation of a suspended call: resumed with the call's result, or with a job.FailedState
 * when the call failed.
 */
public interface Resumable {
    /**
     * Returned by a call that did not finish yet; it resumes its continuation later.
     */
    Object SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "SUSPENDED";
        }
    };

    void resumeWith(Object result);
}
