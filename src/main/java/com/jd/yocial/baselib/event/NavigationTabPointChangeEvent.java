package com.jd.yocial.baselib.event;

/**
 * Posted on EventBus to show (pointNum > 0) or hide the red dot of the main screen's tab at index.
 */
public class NavigationTabPointChangeEvent {
    private int index;
    private int pointNum;

    public NavigationTabPointChangeEvent(int index, int pointNum) {
        this.index = index;
        this.pointNum = pointNum;
    }

    public int getIndex() {
        return index;
    }

    public int getPointNum() {
        return pointNum;
    }
}
