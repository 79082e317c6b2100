package com.welnotix.android.framework.utils.report

/**
 * Getter-style access to the report keys in MemeReportEvent.kt for the Kotlin callers that import
 * them by their JVM getter names (getInvite_pk and so on). Each returns the key's current value.
 * They live in their own file so their JVM names do not clash with the properties' getters.
 */

fun getInvite_pk(): String = invite_pk

fun getInvite_pk_accept(): String = invite_pk_accept

fun getLianmai(): String = lianmai

fun getLianmai_start_socket(): String = lianmai_start_socket

fun getMix_audio_stream(): String = mix_audio_stream

fun getMix_stream(): String = mix_stream

fun getOpenAudienceMic_fail(): String = openAudienceMic_fail

fun getOpenAudienceMic_success(): String = openAudienceMic_success

fun getRequestCloseAudienceMic(): String = requestCloseAudienceMic

fun getRequestLianMaiStart(): String = requestLianMaiStart

fun getWebView(): String = webView

fun getWebView_error(): String = webView_error
