/*
 * Holds socket endpoint settings: test and production addresses for the game socket, the web
 * socket and the IM socket, a network-point string, spare game-socket addresses and a reconnect
 * limit. Most of these have a built-in default, so when Gson creates the object through the
 * implicit no-argument constructor, keys missing from the JSON keep those defaults. The class only
 * stores values; choosing between test and production addresses is left to callers.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.ShowConfig;

import java.io.Serializable;

public class SocketFlint implements Serializable {
    private static final long serialVersionUID = -3211403680010597198L;

    /**
     * 线上测试地址域名
     */
    @SerializedName("test_gamesocket_url")
    private String test_gamesocket_url = "https://test-gs.live.example:6130/";

    /**
     * 线上正式地址域名
     */
    @SerializedName("gamesocket_url")
    private String gamesocket_url = "https://gs.live.example:6130/";

    /**
     * 测试 web socket 地址
     */
    @SerializedName("test_web_socket_ws_url")
    private String test_web_socket_ws_url = "https://test-ws.live.example:6110";
    /**
     * 正式 web socket 地址
     */
    @SerializedName("formal_web_socket_ws_url")
    private String formal_web_socket_ws_url = ShowConfig.WEB_SOCKET_URL;


    /**
     * The serialized key strings for the two IM addresses must match the server JSON exactly, or
     * these defaults remain in place.
     */
    @SerializedName("test_im_socket_url")
    private String test_im_socket_url = "https://test-im.live.example:6120";

    @SerializedName("im_scoket_url")
    private String im_scoket_url = "http://im.live.example:6020";

    /**
     * Has no default, so it stays null when the JSON lacks this key.
     */
    @SerializedName("socket_network_point_v2")
    private String socket_network_point_v2;

    /**
     * 备用地址列表
     */
    @SerializedName("spare_gamesocket_url")
    private String[] spare_gamesocket_url;

    /**
     * socket最大重连次数
     */
    private int reconnectMaxCount = 20;


    /**
     * Defaults to ShowConfig.WEB_SOCKET_URL, so the production web-socket address follows that
     * constant whenever the JSON omits the key.
     */
    public String getFormal_web_socket_ws_url() {
        return formal_web_socket_ws_url;
    }

    public String getGamesocket_url() {
        return gamesocket_url;
    }

    public String getIm_scoket_url() {
        return im_scoket_url;
    }

    public int getReconnectMaxCount() {
        return reconnectMaxCount;
    }

    public String getSocket_network_point_v2() {
        return socket_network_point_v2;
    }

    public String[] getSpare_gamesocket_url() {
        // A null array is replaced once with a one-element default array stored in the field.
        // Later calls return that same array, so changes a caller makes to its elements persist.
        if (spare_gamesocket_url == null) {
            spare_gamesocket_url = new String[]{"https://sw2.live.example:6130/"};
        }
        return spare_gamesocket_url;
    }

    public String getTest_gamesocket_url() {
        return test_gamesocket_url;
    }

    public String getTest_im_socket_url() {
        return test_im_socket_url;
    }

    public String getTest_web_socket_ws_url() {
        return test_web_socket_ws_url;
    }

    public void setFormal_web_socket_ws_url(String formal_web_socket_ws_url) {
        this.formal_web_socket_ws_url = formal_web_socket_ws_url;
    }

    public void setGamesocket_url(String gamesocket_url) {
        this.gamesocket_url = gamesocket_url;
    }

    public void setIm_scoket_url(String im_scoket_url) {
        this.im_scoket_url = im_scoket_url;
    }

    public void setReconnectMaxCount(int reconnectMaxCount) {
        this.reconnectMaxCount = reconnectMaxCount;
    }

    public void setTest_gamesocket_url(String test_gamesocket_url) {
        this.test_gamesocket_url = test_gamesocket_url;
    }

    public void setTest_im_socket_url(String test_im_socket_url) {
        this.test_im_socket_url = test_im_socket_url;
    }

    public void setTest_web_socket_ws_url(String test_web_socket_ws_url) {
        this.test_web_socket_ws_url = test_web_socket_ws_url;
    }
}
