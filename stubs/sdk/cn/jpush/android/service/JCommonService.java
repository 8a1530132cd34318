/*
 * Stand-in for the JPush SDK's common service, which the app subclasses and declares in its
 * manifest. It binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
