/*
 * Declares top-level String values that act as fixed keys, grouped loosely by feature area and by
 * the section comments. They hold no logic or state beyond their text, and as declared no two
 * values are equal. They are plain top-level properties, not const. Java code therefore reads them
 * through static getters generated on the file class MemeReportEventKt. They also cannot be used
 * where Kotlin requires a compile-time constant, such as annotation arguments.
 */
package com.welnotix.android.framework.utils.report

/**
 * Each type is inferred as String. String equality is case-sensitive, so the upper-case and
 * lower-case spellings mixed through this file are always distinct keys.
 */
val GAME_STATUS = "GAME_STATUS"
/**
 * Unlike its upper-case neighbours, this value is lower case, so it does not equal the text
 * "GIFT_DIALOG".
 */
val GIFT_DIALOG = "gift_dialog"
val GIFT_DIALOG_UPDATE = "GIFT_DIALOG_UPDATE"
val GIFT_DIALOG_REQUESTINFO = "GIFT_DIALOG_REQUESTINFO"
val GIFT_DIALOG_REFRESH_SOCKET = "GIFT_DIALOG_REFRESH_SOCKET"
val GIFT_DIALOG_CHECKROOM = "GIFT_DIALOG_CHECKROOM"

val SOCKET_INVITE_V3 = "SOCKET_INVITE_V3"
val SOCKET_AGREE_V3 = "SOCKET_AGREE_V3"
val SOCKET_DISAGREE_V3 = "SOCKET_DISAGREE_V3"
val SOCKET_MIXFLOW_V3 = "SOCKET_MIXFLOW_V3"
val SOCKET_BROKE_V3 = "SOCKET_BROKE_V3"
val SOCKET_END_V3 = "SOCKET_END_V3"

val EMBED_UDID = "EMBED_UDID"
/**
 * The value ends in "_RESULT" but the name does not. Code matching on the received text must use
 * the value, and renaming the constant leaves the key unchanged.
 */
val EMBED_REPORT_UUID = "EMBED_REPORT_UUID_RESULT"
val EMBED_OPEN_APP_RESULT = "EMBED_OPEN_APP_RESULT"
/**
 * Same pattern as EMBED_REPORT_UUID: the value ends in "PAY_RESULT" while the name ends in "PAY".
 */
val EMBED_REPORT_PAY = "EMBED_REPORT_PAY_RESULT"

/**
 * The value is in mixed case, so the four SOPHIX keys share the exact prefix "sopHix", which is
 * not equal to "SOPHIX" or "sophix".
 */
val SOPHIX = "sopHix"
val SOPHIX_LOAD_CALLBACK = "sopHix_load_callback"
val SOPHIX_Flint_MATCH = "sopHix_flint_match"
val SOPHIX_Flint_RESOPNERROR = "sopHix_flint_responerror"


/**
 * These two are declared var, unlike the vals around them, so any code can reassign them at
 * runtime and later reads see the new text.
 */
var new_user_box_request = "new_user_box_request"
var newUserBox = "newUserBox"

val REPORT_SDK = "REPORT_SDK"
val REPORT_SDK_EVENT = "REPORT_SDK_EVENT"

val pay_dialog_show = "pay_dialog_show"
val pay_click = "pay_click"
val pay_boxgift = "pay_boxgift"
val pay_fail = "pay_fail"
val pay_success = "pay_success"
val pay_check_getlemon = "pay_check_getlemon"

val show_version_dialog = "show_version_dialog"
val click_version_dialog = "click_version_dialog"
val cancel_version_dialog = "cancel_version_dialog"

val version_update = "version_update"

val version_install = "version_install"

val version_install_success = "version_install_success"

val version_down_success = "version_down_success"
val version_down_error = "version_down_error"

val invite_pk = "invite_pk"
val invite_pk_accept = "invite_pk_accept"
val invite_pk_refuse = "invite_pk_refuse"
val invite_pk_socket = "invite_pk_socket"
/**
 * The short key "log" is distinct from the LOG_PATH, LOG_BLOCK and LOG_USER_SAY values below,
 * which all begin with "log_".
 */
val LOG = "log"
val USER_START_LIVE_VIDEO = "USER_START_LIVE_VIDEO"

val webView = "webView"
val webView_error = "webView_error"
//推流监控
val publish_stream_config = "publish_stream_config"
val USER_PUBLISHSTREAM = "USER_PUBLISHSTREAM"
val USER_PUSHSTREAM_V3 = "USER_PUSHSTREAM_V3"
val USER_START_HOT_CHAT = "USER_START_HOT_CHAT"
val USER_INVITE = "USER_INVITE"
val USER_REFUSE = "USER_REFUSE"
val USER_LIANMAI_V3 = "USER_LIANMAI_V3"
val requestLianMaiStart = "requestLianMaiStart"
val requestCloseAudienceMic = "requestCloseAudienceMic"

//zego
val ZEGO_LOGIN = "zego_login"
val ZEGO_LOGIN_SUCCESS = "zego_login_success"
val ZEGO_LOGIN_FAIL = "zego_login_fail"
val ZEGO_LOG = "zego_log"
val ZEGO_LOG_SUCCESS = "zego_log_success"
val ZEGO_LOG_FAIL = "zego_log_fail"

//rongyun
val im_rongyun = "im_rongyun"
val im_reconnect = "im_reconnect"
val im_check_token_error = "im_check_token_error"
val im_set_top_error = "im_set_top_error"
val im_connect_error = "im_connect_error"
val im_send_error = "im_send_error"

val tinker = "tinker"
val tinker_info = "tinker_info"
val tinker_checked = "tinker_checked"

val REGISTER = "register"
val REGISTER_FAIL = "register_fail"
val REGISTER_SUCCESS = "register_success"
val REGISTER_REQUEST_FAIL = "register_request_fail"
val mobile_bind = "mobile_bind"
/**
 * PAY is just "pay". The pay_ keys earlier in the file are separate values that only share this
 * prefix.
 */
val PAY = "pay"

val SEARCH = "search"
val SEARCH_CONTENT = "search_content"
val SEARCH_RESULT_SUCCESS = "search_result_success"
val SEARCH_RESULT_FAIL = "search_result_fail"

val socket_status = "socket_status"
val ZEGO_LOG_STATE_CODE = "zego_log_state_code"
val ZEGO_LOG_CATON = "zego_log_caton"

val pk_view = "pk_view"
val pk_view_requestLianMaiInfo = "pk_view_requestLianMaiInfo"

val requestLianMai_cancel = "requestLianMai_cancel"
val lianmai_cancel_socket = "lianmai_cancel_socket"

val lianmai = "lianmai"
val requestLianMai_stop = "requestLianMai_stop"
val lianmai_stop_socket = "lianmai_stop_socket"

val requestLianMai_agree = "requestLianMai_agree"
val lianmai_agree_socket = "lianmai_agree_socket"

val requestLianMai_random_agree = "requestLianMai_random_agree"

val lianmai_refuse_socket = "lianmai_refuse_socket"

val lianmai_start_socket = "lianmai_start_socket"

/**
 * The value is spelled differently from the name, so match on the value exactly as written here.
 */
val ZEGO_INIT = "zeog_init"
val live_module = "live_module"
val stage_heartbeat = "stage_heartbeat"
val oom_info = "oom_info"

val user_task = "user_task"

val  user_task_watch = "user_task_watch"

val onDisconnect = "onDisconnect"
val onReconnect = "onReconnect"
val onKickOut = "onKickOut"
val onStreamUpdated = "onStreamUpdated"

val lianmai_stream_update = "lianmai_stream_update"
val lianmai_stream_update_fail = "lianmai_stream_update_fail"
val lianmai_audiostream_update = "lianmai_audiostream_update"
val lianmai_audiostream_update_fail = "lianmai_audiostream_update_fail"

val socket_connect = "socket_connect"
val socket_disconnect = "socket_disconnect"
val socket_connect_start = "socket_connect_start"
val socket_reconnect = "socket_reconnect"
val socket_connecterror = "socket_connecterror"

val zego_setUser = "zego_setUser"
val gift_play = "gift_play"
val gift_play_receive = "gift_play_receive"
val live_module_requestStarInfo = "live_module_requestStarInfo"

val room_send_message = "room_send_message"

val LOG_PATH = "log_path"
val LOG_BLOCK = "log_block"
val LOG_USER_SAY = "log_user_say"
val GAME_START_FAIL = "game_start_fail"



//礼物播放 上报
val trace_send_gift = "trace_send_gift"
/**
 * With trace_send_gift and trace_gift_play, each group pairs a base key with _failed and _success
 * variants.
 */
val trace_send_gift_failed = "trace_send_gift_failed"
val trace_send_gift_success = "trace_send_gift_success"
val trace_gift_play = "trace_gift_play"
val trace_gift_play_failed = "trace_gift_play_failed"
val trace_gift_play_success = "trace_gift_play_success"
val trace_gift_downLoad_failed = "trace_gift_downLoad_failed"
val trace_gift_changeRoom = "trace_gift_changeRoom"
val trace_gift_playing_data = "trace_gift_playing_data"




val begin_live = "begin_live"
val start_live = "start_live"

val openAudienceMic_success = "openAudienceMic_success"
val openAudienceMic_fail = "openAudienceMic_fail"

val RY_REPORT = "RY_REPORT"

//定位
val loction = "loction"
/**
 * The get_ and report_ keys each pair a _success value with a _fail value.
 */
val get_loction_success = "get_loction_success"
val get_loction_fail = "get_loction_fail"
val report_loction_success = "report_loction_success"
val report_loction_fail = "report_loction_fail"


val gift_config = "gift_config"

val gift_play_error = "gift_play_error"

//混流
val mix_stream = "mix_stream"
/**
 * This value begins "mix_audio", so a prefix match on "mix_stream" would not catch it.
 */
val mix_audio_stream = "mix_audio_stream"
