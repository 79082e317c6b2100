// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves and
// whose locator is native: the callback that receives a location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
