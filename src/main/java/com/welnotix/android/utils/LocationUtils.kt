/*
 * Computes great-circle distances between coordinates and turns a Location into a short label:
 * near, a kilometre figure, same city, the other city, or a fallback text. describeDistance reads
 * the device position and city from GlobalModule and calls distance only when that position, that
 * city and both target coordinates are present; otherwise it falls back to the target's city or
 * the fallback text.
 */
package com.welnotix.android.utils

import com.welnotix.android.cloudapi.data.Location
import com.welnotix.android.framework.modules.global.GlobalModule

import java.math.BigDecimal

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LocationUtils {

    /**
     * Earth radius in kilometres; distance scales by it and then converts to metres.
     */
    private val earthRadius = 6378.137

    /**
     * 计算两个经纬度之间距离（单位：米）
     */
    fun distance(
        latitude1: Double,
        longitude1: Double,
        latitude2: Double,
        longitude2: Double
    ): Double {
        val radLat1 = rad(latitude1)
        val radLat2 = rad(latitude2)
        val a = radLat1 - radLat2
        val b = rad(longitude1) - rad(longitude2)
        // Haversine central angle in radians between the two points.
        var s = 2 * asin(
            sqrt(
                sin(a / 2).pow(2.0)
                        + cos(radLat1) * cos(radLat2) * sin(b / 2).pow(2.0)
            )
        )
        s *= earthRadius
        // Rounds to four decimals in kilometres before converting, so the result resolves to a
        // tenth of a metre: 1.23456789 km gives 1.2346 km, then 1234.6 m.
        s = Math.round(s * 10000) / 10000.0
        s *= 1000
        return s
    }


    /**
     * 详细描述距离
     * 1)距离小于5km，输出“5km内”
     * 2) 距离在5km到20km，输出“x.xkm”，x.x是实际距离
     * 3)输出同城信息，如果双方城市一样，即输出“同城”
     * 4)非同城情况，输出对方城市，没有城市时输出“西瓜星球”
     */
    fun describeDistance(loc: Location?): String {
        return loc?.run {
            if (GlobalModule.LOCATION_LAT != 0.toDouble() && GlobalModule.LOCATION_LON != 0.toDouble() && !GlobalModule.LOCATION_CITY.isNullOrEmpty()) {
                val latitude = this.latitude
                val longitude = this.longitude
                if (null != latitude && null != longitude) {
                    val meter = distance(
                        latitude,
                        longitude,
                        GlobalModule.LOCATION_LAT!!,
                        GlobalModule.LOCATION_LON!!
                    )
                    if (meter < 5000) {
                        "5km内"
                    } else if (meter >= 5000 && meter < 20000) {
                        // Metres become kilometres rounded half-up to one decimal: 12345 m gives
                        // 12.3km.
                        BigDecimal(meter / 1000).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toDouble()
                            .toString() + "km"
                    } else {
                        // The cities are compared only at 20 km or more; the label is 同城 when the
                        // device city contains the target city as a substring.
                        if (loc.city.isNullOrEmpty()) "西瓜星球" else {
                            if (GlobalModule.LOCATION_CITY!!.contains(loc.city)) "同城" else loc.city
                        }
                    }
                }else{
                   if (loc.city.isNullOrEmpty()) "西瓜星球" else loc.city
                }
            } else {
                if (loc.city.isNullOrEmpty()) "西瓜星球" else loc.city
            }
        } ?: "西瓜星球"


    }

    private fun rad(d: Double): Double {
        return d * Math.PI / 180.0
    }
}
