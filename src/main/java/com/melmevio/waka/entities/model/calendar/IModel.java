/*
 * Defines the one validity check that header and item rows of the calendar list both implement.
 */
package com.melmevio.waka.entities.model.calendar;

/**
 * 日历列表model
 */
public interface IModel {
    boolean isValid();
}
