/*
 * An empty interface; implementing it adds no methods.
 */
package com.obdelio.sketchit;

public interface ScreenCallback {
}
