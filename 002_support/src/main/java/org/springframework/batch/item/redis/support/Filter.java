package org.springframework.batch.item.redis.support;

/**
 * Has one abstract method, so a lambda or method reference can implement it.
 */
public interface Filter<T> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate, otherwise {@code false}
     */
    boolean accept(T t);

}
