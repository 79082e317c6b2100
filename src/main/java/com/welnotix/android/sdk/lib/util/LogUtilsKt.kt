package com.welnotix.android.sdk.lib.util

/**
 * These are plain string literals, so editing one changes the text sent or matched.
 */
val onlineCheckCmd = "cmd_online_check"
val onlineCmd = "cmd_online"
val uploadCmd = "upload"
/**
 * LogUtils sends every log search and upload status message with this command.
 */
val statusReplyCmd = "cmd_status_reply"
val logCmd = "log"
val localCmd = "local"

/**
 * Asks for the log files of one day folder (the date follows in the message).
 */
val folderCmd = "folder"
val zegoCmd = "zego"
val zegoFindCmd = "cmd_zogo_find"
val zegoUploadCmd = "cmd_zogo_upload"
val tinkerLoadCmd = "CMD_TRY_LOAD_TINKER"
val tinkerClearCmd = "CMD__TINKER_CLEAR"
val beautyGetCmd = "cmd_get_beauty"

//上报
val beautyReportCmd = "cmd_report_beauty"

//推送
val beautyPushCmd = "cmd_push_beauty"

//回执
val beautyPushRespondCmd = "cmd_push_beauty_respond"
