/*
 * Reports progress as a count of completed items against a total.
 */
package org.springframework.batch.item.redis.support;

public interface ProgressReporter {

    /**
     * Returns a boxed Long, so it can be null, unlike getDone.
     */
    Long getTotal();

    long getDone();

}
