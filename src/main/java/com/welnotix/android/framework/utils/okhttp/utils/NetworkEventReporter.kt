package com.welnotix.android.framework.utils.okhttp.utils

import java.io.IOException
import java.io.InputStream

/**
 * Interface for tools which provide visibility for network traffic.
 */
interface NetworkEventReporter {
    /**
     * Whether this reporter is enabled.
     */
    val isEnabled: Boolean

    /**
     * Display friendly name for this reporter
     */
    val reporterName: String

    /**
     * Interception hook to allow the reporter to prepare the request.
     */
    @Throws(IOException::class)
    fun prepareRequest(request: InspectorRequest?)

    /**
     * Inform the reporter that a new HTTP request is about to be issued.
     */
    fun requestWillBeSent(requestId: String?, url: String?)

    /**
     * Inform the reporter that request data has been sent to the remote server.
     *
     * @param dataLength        The original data length before transfer encoding (eg, compression)
     * was applied.
     * @param encodedDataLength The actual data length sent, including any transfer encoding
     * (eg, compression).
     */
    fun dataSent(requestId: String?, dataLength: Int, encodedDataLength: Int)

    /**
     * Intercept the response body, optionally replacing it with another input stream.
     */
    fun interceptResponseStream(requestId: String?, contentType: String?, contentEncoding: String?, inputStream: InputStream?, responseHandler: ResponseHandler?): InputStream?

    /**
     * Inform the reporter about data read from the remote server.
     *
     * @param dataLength        The original data length before transfer decoding (eg, decompression)
     * was applied.
     * @param encodedDataLength The actual data length read, including any transfer encoding
     * (eg, decompression).
     */
    fun dataReceived(requestId: String?, dataLength: Int, encodedDataLength: Int)

    /**
     * Inform the reporter that the response body has been read.
     */
    fun responseReadFinished(requestId: String?)

    /**
     * Inform the reporter that the HTTP response was received.
     */
    fun responseReceived(response: InspectorResponse?)

    /**
     * Mark this request-response interaction as finished.
     */
    fun requestFinished(requestId: String?)

    /**
     * Mark this request-response interaction as failed.
     */
    fun requestError(requestId: String?, errorText: String?)

    /**
     * Inform the reporter that the HTTP response failed.
     */
    fun responseError(requestId: String?, errorText: String?)

    /**
     * Inform the reporter that a websocket handshake request was sent.
     */
    fun webSocketHandshakeSent(request: InspectorWebSocketRequest?)

    /**
     * Inform the reporter that a websocket handshake response was received.
     */
    fun webSocketHandshakeResponseReceived(response: InspectorWebSocketResponse?)

    /**
     * Inform the reporter that a web socket frame was sent.
     */
    fun webSocketFrameSent(frame: InspectorWebSocketFrame?)

    /**
     * Inform the reporter that a web socket frame was received.
     */
    fun webSocketFrameReceived(frame: InspectorWebSocketFrame?)

    /**
     * Inform the reporter if a web socket error occurs.
     */
    fun webSocketError(requestId: String?, errorMessage: String?)

    /**
     * Convenience interface for layers which need access to request elements.
     */
    interface InspectorRequestCommon : InspectorHeaders {
        // The same id ties together all events for one request across reporter callbacks.
        fun requestId(): String

        // May be null when the request carries no tag.
        fun requestTag(): String?
    }

    /**
     * Response status and header access.
     */
    interface InspectorResponseCommon : InspectorHeaders {
        fun statusCode(): Int
        fun statusText(): String?
        fun protocol(): String?
    }

    /**
     * Simple interface for enumerating request and response headers.
     */
    interface InspectorHeaders {
        /**
         * Valid indices for getHeaderName and getHeaderValue run from 0 to headerCount - 1.
         */
        val headerCount: Int

        /**
         * Header lookup by index pairs with getHeaderValue at the same index.
         */
        fun getHeaderName(index: Int): String?

        fun getHeaderValue(index: Int): String?

        fun getHeader(name: String?): String?
    }

    /**
     * Wrapper around requests with additional inspection-specific methods.
     */
    interface InspectorRequest : InspectorRequestCommon {
        /**
         * body() may throw IOException, and bodyLength() is null when no length is available.
         */
        fun method(): String?

        fun url(): String?

        @Throws(IOException::class)
        fun body(): ByteArray?

        fun bodyLength(): Int?
    }

    /**
     * Wrapper around responses with additional inspection-specific methods.
     */
    interface InspectorResponse : InspectorResponseCommon {
        fun url(): String?

        fun isFromCache(): Boolean

        /**
         * True when the response came over a connection that was already open.
         */
        fun connectionReused(): Boolean
        fun responseCode(): Int
    }

    /**
     * Wrapper around websocket requests with additional inspection-specific methods.
     */
    interface InspectorWebSocketRequest : InspectorRequestCommon

    /**
     * Wrapper around websocket responses with additional inspection-specific methods.
     */
    interface InspectorWebSocketResponse : InspectorResponseCommon {
        /**
         * Header access for the handshake response may be null.
         */
        fun headers(): InspectorHeaders?
    }

    /**
     * Models a web socket frame in a uniform way.
     */
    interface InspectorWebSocketFrame {
        /**
         * Holds one of the OPCODE_* values below.
         */
        fun opcode(): Int
        /**
         * Reports the WebSocket frame's mask bit.
         */
        fun mask(): Boolean

        fun payloadData(): String?

        fun payloadText(): String?

        companion object {
            // These are the opcode field values the WebSocket protocol defines. Values 3-7 and
            // 11-15 have no constant here.
            const val OPCODE_CONTINUATION = 0
            const val OPCODE_TEXT = 1
            const val OPCODE_BINARY = 2
            const val OPCODE_CLOSE = 8
            const val OPCODE_PING = 9
            const val OPCODE_PONG = 10
        }
    }
}
