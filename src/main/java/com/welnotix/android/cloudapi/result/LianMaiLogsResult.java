/*
 * Holds a star's session history as parsed JSON: two totals, lian_mai_count and win_count, plus a
 * list of Data records. Each record has the vs_ star fields, a game, a start timestamp, two coin
 * counts and a duration. The list getter never returns null, so callers can iterate without a
 * check, but the empty list it hands back is not stored.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LianMaiLogsResult extends BaseResult {

    private static final long serialVersionUID = 3805223337923005402L;

    @SerializedName(value = "lian_mai_count")
    private int lian_mai_count;
    @SerializedName(value = "win_count")
    private int win_count;
    @SerializedName(value = "logs")
    private List<Data> logs;

    public int getLian_mai_count() {
        return lian_mai_count;
    }

    public int getWin_count() {
        return win_count;
    }

    public List<Data> getLogs() {
        // When logs is null, each call returns a fresh empty list without saving it, so anything
        // added to that list is lost. For example, with no logs key, calling getLogs().add(x) and
        // then getLogs().size() gives 0.
        if (logs == null) {
            return new ArrayList<>();
        } else {
            return logs;
        }
    }

    public void setLian_mai_count(int lian_mai_count) {
        this.lian_mai_count = lian_mai_count;
    }

    public void setWin_count(int win_count) {
        this.win_count = win_count;
    }

    /**
     * Despite its name, this overload takes a list and assigns it to logs, so it acts as the
     * setter; the no-argument getLogs is the reader.
     */
    public void getLogs(List<Data> logs) {
        this.logs = logs;
    }

    public static class Data implements Serializable {
        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "vs_star_id")
        private long vs_star_id;
        @SerializedName(value = "vs_star_nick_name")
        private String vs_star_nick_name;
        @SerializedName(value = "game")
        private String game;
        /**
         * The JSON key vs_pic_url is read into the field pic, which getPic and setPic expose.
         */
        @SerializedName(value = "vs_pic_url")
        private String pic;
        @SerializedName(value = "start_timestamp")
        private long start_timestamp;
        /**
         * coin_count and vs_coin_count are independent ints from the JSON; nothing here compares
         * or sums them.
         */
        @SerializedName(value = "coin_count")
        private int coin_count;
        @SerializedName(value = "vs_coin_count")
        private int vs_coin_count;
        @SerializedName(value = "duration")
        private int duration;

        public String getType() {
            return type;
        }

        public long getVs_star_id() {
            return vs_star_id;
        }

        public String getVs_star_nick_name() {
            return vs_star_nick_name;
        }

        public String getGame() {
            return game;
        }

        public String getPic() {
            return pic;
        }

        public long getStart_timestamp() {
            return start_timestamp;
        }

        public int getCoin_count() {
            return coin_count;
        }

        public int getVs_coin_count() {
            return vs_coin_count;
        }

        public int getDuration() {
            return duration;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVs_star_id(long vs_star_id) {
            this.vs_star_id = vs_star_id;
        }

        public void setVs_star_nick_name(String vs_star_nick_name) {
            this.vs_star_nick_name = vs_star_nick_name;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setStart_timestamp(long start_timestamp) {
            this.start_timestamp = start_timestamp;
        }

        public void setCoin_count(int coin_count) {
            this.coin_count = coin_count;
        }

        public void setVs_coin_count(int vs_coin_count) {
            this.vs_coin_count = vs_coin_count;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

}
