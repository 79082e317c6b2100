/*
 * Pairs an ItemType with an untyped data object.
 */
package com.welnotix.android.utils

class TypeViewData(val type: ItemType, val data: Any)
