/*
 * Defines the event id strings as public constants. Each value is the constant's name without the
 * EVENT_ prefix: a two-letter group followed by four two-digit segments, such as "DL_03_01_04_01".
 * Because of this, a reported string maps straight back to its constant. The class has no
 * behaviour; it only keeps the ids in one place so callers don't type them by hand.
 */
package com.melmevio.waka.common.analytics;

/**
 * All members are static final String literals, which makes them compile-time constants. Other
 * classes get the literal inlined, so changing a value takes effect only after those classes are
 * recompiled.
 */
public class TrackingEvents {
    /**
     * The YH groups are written 03 to 06 first and 01 to 02 last, so the order in the file follows
     * no number order and has no meaning.
     */
    public static final String EVENT_YH_03_01_01_01 = "YH_03_01_01_01";
    public static final String EVENT_YH_03_01_02_01 = "YH_03_01_02_01";

    /**
     * Numbers within a group are not contiguous: here YH_04_03_02_01 exists but YH_04_03_01_01
     * does not. Don't assume an id from its neighbours.
     */
    public static final String EVENT_YH_04_01_01_01 = "YH_04_01_01_01";
    public static final String EVENT_YH_04_01_02_01 = "YH_04_01_02_01";
    public static final String EVENT_YH_04_01_03_01 = "YH_04_01_03_01";
    public static final String EVENT_YH_04_02_01_01 = "YH_04_02_01_01";
    /**
     * A last segment of 02 marks a second id sharing its first three segments with the 01 entry
     * above it, not a new block.
     */
    public static final String EVENT_YH_04_02_01_02 = "YH_04_02_01_02";
    public static final String EVENT_YH_04_03_02_01 = "YH_04_03_02_01";

    /**
     * Adding an id means keeping its value unique across the whole class; two constants with one
     * value could not be told apart wherever the string is received.
     */
    public static final String EVENT_YH_05_01_01_01 = "YH_05_01_01_01";
    public static final String EVENT_YH_05_01_02_01 = "YH_05_01_02_01";
    public static final String EVENT_YH_05_01_03_01 = "YH_05_01_03_01";
    public static final String EVENT_YH_05_02_01_01 = "YH_05_02_01_01";
    public static final String EVENT_YH_05_02_02_01 = "YH_05_02_02_01";
    public static final String EVENT_YH_05_03_01_01 = "YH_05_03_01_01";
    public static final String EVENT_YH_05_03_02_01 = "YH_05_03_02_01";
    public static final String EVENT_YH_05_03_03_01 = "YH_05_03_03_01";
    public static final String EVENT_YH_05_03_04_01 = "YH_05_03_04_01";

    /**
     * This group starts at segment 01_03; no 01_01 or 01_02 ids are defined for YH_06.
     */
    public static final String EVENT_YH_06_01_03_01 = "YH_06_01_03_01";
    public static final String EVENT_YH_06_02_01_01 = "YH_06_02_01_01";
    public static final String EVENT_YH_06_02_02_01 = "YH_06_02_02_01";

    /**
     * The XB ids are the only group here besides YH, ME and DL.
     */
    public static final String EVENT_XB_01_01_01_01 = "XB_01_01_01_01";
    public static final String EVENT_XB_01_02_01_01 = "XB_01_02_01_01";
    public static final String EVENT_XB_01_02_02_01 = "XB_01_02_02_01";

    public static final String EVENT_ME_01_01_01_01 = "ME_01_01_01_01";
    /**
     * Like YH_04_02_01_02, this and ME_01_01_02_02 are second ids under the same first three
     * segments.
     */
    public static final String EVENT_ME_01_01_01_02 = "ME_01_01_01_02";
    public static final String EVENT_ME_01_01_02_01 = "ME_01_01_02_01";
    public static final String EVENT_ME_01_01_02_02 = "ME_01_01_02_02";
    public static final String EVENT_ME_01_01_03_01 = "ME_01_01_03_01";
    public static final String EVENT_ME_01_01_04_01 = "ME_01_01_04_01";
    public static final String EVENT_ME_01_02_01_01 = "ME_01_02_01_01";
    public static final String EVENT_ME_01_02_02_01 = "ME_01_02_02_01";
    public static final String EVENT_ME_01_02_03_01 = "ME_01_02_03_01";
    public static final String EVENT_ME_01_02_04_01 = "ME_01_02_04_01";
    public static final String EVENT_ME_01_03_01_01 = "ME_01_03_01_01";
    public static final String EVENT_ME_01_03_02_01 = "ME_01_03_02_01";

    /**
     * ME_02 keeps only two ids, each under a different second segment.
     */
    public static final String EVENT_ME_02_01_01_01 = "ME_02_01_01_01";
    public static final String EVENT_ME_02_02_01_01 = "ME_02_02_01_01";

    /**
     * The DL ids run contiguously within each block: DL_01 has two, DL_02 three, DL_03 five and
     * DL_04_01 seven, all ending in segment 01.
     */
    public static final String EVENT_DL_01_01_01_01 = "DL_01_01_01_01";
    public static final String EVENT_DL_01_01_02_01 = "DL_01_01_02_01";
    public static final String EVENT_DL_02_01_01_01 = "DL_02_01_01_01";
    public static final String EVENT_DL_02_01_02_01 = "DL_02_01_02_01";
    public static final String EVENT_DL_02_01_03_01 = "DL_02_01_03_01";
    public static final String EVENT_DL_03_01_01_01 = "DL_03_01_01_01";
    public static final String EVENT_DL_03_01_02_01 = "DL_03_01_02_01";
    public static final String EVENT_DL_03_01_03_01 = "DL_03_01_03_01";
    public static final String EVENT_DL_03_01_04_01 = "DL_03_01_04_01";
    public static final String EVENT_DL_03_01_05_01 = "DL_03_01_05_01";
    public static final String EVENT_DL_04_01_01_01 = "DL_04_01_01_01";
    public static final String EVENT_DL_04_01_02_01 = "DL_04_01_02_01";
    public static final String EVENT_DL_04_01_03_01 = "DL_04_01_03_01";
    public static final String EVENT_DL_04_01_04_01 = "DL_04_01_04_01";
    public static final String EVENT_DL_04_01_05_01 = "DL_04_01_05_01";
    public static final String EVENT_DL_04_01_06_01 = "DL_04_01_06_01";
    public static final String EVENT_DL_04_01_07_01 = "DL_04_01_07_01";

    /**
     * YH_01 is split over six second-level segments; the 03 block alone runs from 01 to 07.
     */
    public static final String EVENT_YH_01_01_01_01 = "YH_01_01_01_01";
    public static final String EVENT_YH_01_01_02_01 = "YH_01_01_02_01";
    public static final String EVENT_YH_01_02_01_01 = "YH_01_02_01_01";
    public static final String EVENT_YH_01_03_01_01 = "YH_01_03_01_01";
    public static final String EVENT_YH_01_03_02_01 = "YH_01_03_02_01";
    public static final String EVENT_YH_01_03_03_01 = "YH_01_03_03_01";
    public static final String EVENT_YH_01_03_04_01 = "YH_01_03_04_01";
    public static final String EVENT_YH_01_03_05_01 = "YH_01_03_05_01";
    public static final String EVENT_YH_01_03_06_01 = "YH_01_03_06_01";
    public static final String EVENT_YH_01_03_07_01 = "YH_01_03_07_01";
    public static final String EVENT_YH_01_04_01_01 = "YH_01_04_01_01";
    public static final String EVENT_YH_01_04_02_01 = "YH_01_04_02_01";
    public static final String EVENT_YH_01_05_01_01 = "YH_01_05_01_01";
    public static final String EVENT_YH_01_05_02_01 = "YH_01_05_02_01";
    public static final String EVENT_YH_01_06_01_01 = "YH_01_06_01_01";
    public static final String EVENT_YH_01_06_02_01 = "YH_01_06_02_01";

    /**
     * YH_02 follows the same scheme as YH_01, with one second id, YH_02_03_01_02.
     */
    public static final String EVENT_YH_02_01_01_01 = "YH_02_01_01_01";
    public static final String EVENT_YH_02_01_02_01 = "YH_02_01_02_01";
    public static final String EVENT_YH_02_02_01_01 = "YH_02_02_01_01";
    public static final String EVENT_YH_02_02_02_01 = "YH_02_02_02_01";
    public static final String EVENT_YH_02_02_03_01 = "YH_02_02_03_01";
    public static final String EVENT_YH_02_02_04_01 = "YH_02_02_04_01";
    public static final String EVENT_YH_02_03_01_01 = "YH_02_03_01_01";
    public static final String EVENT_YH_02_03_01_02 = "YH_02_03_01_02";
    public static final String EVENT_YH_02_03_02_01 = "YH_02_03_02_01";
    public static final String EVENT_YH_02_03_03_01 = "YH_02_03_03_01";
}
