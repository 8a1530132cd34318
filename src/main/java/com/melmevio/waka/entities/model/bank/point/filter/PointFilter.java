/*
 * A named point range from beginPoint to endPoint, offered as a filter option.
 */
package com.melmevio.waka.entities.model.bank.point.filter;

public class PointFilter {

    private String name;

    private int beginPoint;

    private int endPoint;

    public String getName() {
        return name;
    }

    public int getBeginPoint() {
        return beginPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }

    /**
     * Compares only the two bounds and ignores name; null or any non-PointFilter gives false. It
     * does not override equals.
     */
    public boolean isSame(Object obj) {
        if(! (obj instanceof PointFilter)) {
            return false;
        }

        return getBeginPoint() == ((PointFilter) obj).getBeginPoint()
                && getEndPoint() == ((PointFilter) obj).getEndPoint();
    }

}
