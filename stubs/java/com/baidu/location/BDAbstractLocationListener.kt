// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives each fix of a LocationClient.
package com.baidu.location

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}
