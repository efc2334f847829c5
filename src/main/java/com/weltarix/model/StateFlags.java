/*
 * Base giving subclasses a ratio and visible, dirty and ready flags.
 */
package com.weltarix.model;

public abstract class StateFlags {
    protected float ratio = 0;
    protected boolean visible = false;
    protected boolean dirty = false;
    protected boolean ready = false;
}
