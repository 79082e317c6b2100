package com.elvedor.android.activity

/**
 * Names of the star signs by the code the server sends (0-11), in zodiac order from Aries.
 * Codes outside 0-11 are not in the map.
 */
private val constellationNames: Map<Int, String> = linkedMapOf(
    0 to "白羊座",
    1 to "金牛座",
    2 to "双子座",
    3 to "巨蟹座",
    4 to "狮子座",
    5 to "处女座",
    6 to "天秤座",
    7 to "天蝎座",
    8 to "射手座",
    9 to "摩羯座",
    10 to "水瓶座",
    11 to "双鱼座"
)

fun getConstellationMap(): Map<Int, String> = constellationNames
