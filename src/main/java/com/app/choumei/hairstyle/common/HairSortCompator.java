/*
 * Orders hairstyle records by local add time, parsed as a long, with the smallest first. A null
 * time counts as 0 and so sorts before any positive time, while a non-numeric string throws
 * NumberFormatException.
 */
package com.app.choumei.hairstyle.common;

import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.util.Comparator;

public class HairSortCompator implements Comparator<HairstyleVO> {

    @Override
    public int compare(HairstyleVO lhs, HairstyleVO rhs) {
        String localAddTimeRight;
        long leftTime;
        long rightTime;
        String localAddtimeLeft = lhs.getLocalAddTime();
        localAddTimeRight = rhs.getLocalAddTime();
        if (localAddtimeLeft == null) localAddtimeLeft = "0";
        leftTime = Long.parseLong(localAddtimeLeft);
        if (localAddTimeRight == null)
            localAddTimeRight = "0";
        rightTime = Long.parseLong(localAddTimeRight);
        // The values are compared explicitly rather than subtracted, so a large gap between times
        // cannot overflow the int result.
        if (leftTime>rightTime){
            return 1;
        }else if(leftTime<rightTime){
            return -1;
        }else {
            return 0;
        }
    }

}
