/*
 * Describes a game room entry: a title, a URL and a game id, plus a drawable resource id and an
 * attached GameDetailInfo. drawableId and gameInfo are transient, so both Java serialization and
 * Gson's default settings skip them. After a round trip drawableId is 0 and gameInfo is null until
 * set again.
 */
package com.welnotix.android.cloudapi.data;

import androidx.annotation.DrawableRes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameRoomData implements Serializable{
    private String title;
    @DrawableRes
    private transient int drawableId;
    private String url;
    /**
     * The JSON key is game_id.
     */
    @SerializedName("game_id")
    private int gameId;
    /**
     * This is not restored by serialization and has to be reattached with setGameInfo.
     */
    private transient GameDetailInfo gameInfo;

    /**
     * This leaves every field at its default.
     */
    public GameRoomData() {
    }

    /**
     * url is not set here, so it stays null until setUrl is called.
     */
    public GameRoomData(String title, int gameId, @DrawableRes int drawableId) {
        this.title = title;
        this.gameId = gameId;
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDrawableId(@DrawableRes int drawableId) {
        this.drawableId = drawableId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public GameDetailInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameDetailInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
