/*
 * Joins a job scope and an element sink into one coroutine type.
 */
package coroutine.channel;

import job.JobScope;

public interface ChannelCoroutine extends JobScope, ElementSink {
}
