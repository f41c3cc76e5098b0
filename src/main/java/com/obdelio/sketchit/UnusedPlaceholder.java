/*
 * Declares an empty package-private class with no fields, methods or state.
 */
package com.obdelio.sketchit;

class UnusedPlaceholder {

}
