/*
 * Abstract serializable guide base that makes each subclass supply an integer id.
 */
package com.melmevio.waka.entities.model.common;

import java.io.Serializable;

public abstract class BaseApiGuide implements Serializable {
    public abstract int getId();
}
