// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves and
// whose locator is native: its location service, which the SDK's manifest entry and the app
// (stopService on exit) name by this class name. There is no locator, so the service does
// nothing and delivers no fix.
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class f extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
