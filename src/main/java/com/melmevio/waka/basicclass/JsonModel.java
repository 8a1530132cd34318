package com.melmevio.waka.basicclass;

/**
 * Marker for classes that are written to and read from JSON as they are.
 */
public interface JsonModel extends BasicMarker {
}
