package com.cybezo.base.fragmentstack;

/**
 * A page inside a stack, which can open more pages on it.
 */
public interface FragmentStackContext {
    void startFragment(FragmentIntent intent);
}
