package com.ixbevo.utils.functions;

/**
 * Three-argument form of BiConsumer; it returns nothing, so it works only through side effects.
 */
@FunctionalInterface
public interface ThreeConsumer<T,U,K> {

    /**
     * Performs this operation on the given arguments.
     *
     * @param t the first value
     * @param u the second value
     * @param k the third value
     */
    void accept(T t,U u,K k);
}
