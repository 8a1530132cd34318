/*
 * Declares no members; an empty type that other classes can implement.
 */
package com.melmevio.waka.basicclass;

public interface BasicMarker {
}
