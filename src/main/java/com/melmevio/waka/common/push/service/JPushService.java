/*
 * Subclasses JPush's JCommonService without adding or overriding anything.
 */
package com.melmevio.waka.common.push.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
