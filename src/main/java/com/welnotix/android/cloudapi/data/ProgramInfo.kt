/*
 * Wraps one non-null Program under show_info, so equality follows that Program.
 */
package com.welnotix.android.cloudapi.data

data class ProgramInfo(var show_info:Program)
