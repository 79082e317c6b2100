/*
 * Carries push stream identifiers and a nested PPLiveUser as a data class of nullable, mutable
 * properties.
 */
package com.welnotix.android.cloudapi.data

data class PPPushStreamData(var free: Boolean?,
                            var pick_id: String?,
                            var room_id: Long?,
                            var stream_id: String?,
                            var user:PPLiveUser?)
