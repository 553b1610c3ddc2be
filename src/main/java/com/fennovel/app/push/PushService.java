/*
 * Declares a JPush JCommonService subclass with no added behaviour.
 */
package com.fennovel.app.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    public PushService() {
    }
}
