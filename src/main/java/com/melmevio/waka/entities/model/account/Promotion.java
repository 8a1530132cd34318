/*
 * Declares an empty type with no fields or methods.
 */
package com.melmevio.waka.entities.model.account;

public class Promotion {
}
