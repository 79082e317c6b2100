package com.welnotix.android.framework.modules.usersystem

/**
 * Noble levels as the server sends them (the "no_bility" field): LEVEL_1 is an ordinary user.
 */
enum class NobilityLevel(val level: String) {
    LEVEL_1("1"),
    LEVEL_2("2"),
    LEVEL_3("3"),
    LEVEL_4("4"),
    LEVEL_5("5"),
    LEVEL_6("6"),
    LEVEL_7("7")
}
