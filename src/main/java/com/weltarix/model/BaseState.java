/*
 * Base for scored states; reset sets bestScore to 4, not its initial Float.MAX_VALUE.
 */
package com.weltarix.model;

public abstract class BaseState {
    protected float bestScore = Float.MAX_VALUE;

    public final void reset() {
        this.bestScore = 4;
    }
}
