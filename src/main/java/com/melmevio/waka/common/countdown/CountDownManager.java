package com.melmevio.waka.common.countdown;

/**
 * 任务倒计时：服务端给出离下次可做还剩的秒数
 */
public class CountDownManager {

    /**
     * The seconds still to count down; null or a negative limit counts as none left.
     */
    public static long getRemainSeconds(Integer timeLimit) {
        return timeLimit == null || timeLimit < 0 ? 0 : timeLimit;
    }
}
