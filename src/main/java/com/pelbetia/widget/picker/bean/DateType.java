package com.pelbetia.widget.picker.bean;

/**
 * Which fields a date picker shows. YMDHM: year, month, day, hour and minute.
 */
public enum DateType {
    TYPE_YMDHM
}
