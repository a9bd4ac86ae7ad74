package com.taltator.crazyeights.game;

/**
 * Simple abstract generic 'allocator'. Meant to be used in implementing
 * the ObjectPool class.
 */
public interface Allocator<T> {
    /**
     * Creates a new instance of T for ObjectPool.
     */
    public abstract T make();
}
