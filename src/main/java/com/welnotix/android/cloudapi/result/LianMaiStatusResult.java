/*
 * Holds the current session state for a star as parsed JSON, with Gson filling each private field
 * from its @SerializedName key. The top-level fields describe the star and the session: type, id,
 * counts, timestamps, v_type and the crit values. Three nested types carry the structured parts.
 * GameStatus wraps a game name and a Status with stage and surplus; Content pairs text with an int
 * id for punish and topic; Detail lists per-participant entries under the detail key. Nothing is
 * defaulted or validated after parsing, so absent objects and lists stay null and absent numbers
 * stay 0 or false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class LianMaiStatusResult extends BaseResult {

    private static final long serialVersionUID = 3805223337923005402L;

    /**
     * Null when the JSON has no game_status object. To read stage or surplus, check
     * getGame_status() and then getStatus() for null in turn.
     */
    @SerializedName(value = "game_status")
    private GameStatus game_status;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "star_id")
    private long star_id;
    @SerializedName(value = "nick_name")
    private String nick_name;
    @SerializedName(value = "pic_url")
    private String pic_url;
    @SerializedName(value = "timestamp")
    private long timestamp;
    /**
     * Here punish and topic are objects with content and id, unlike the String fields of the same
     * names in LianMaiInviteListResult.Data. JSON that sends them as plain strings makes Gson
     * parsing fail with a syntax error.
     */
    @SerializedName(value = "punish")
    private Content punish;
    @SerializedName(value = "topic")
    private Content topic;
    @SerializedName(value = "game")
    private String game;
    @SerializedName(value = "invite_count")
    private int invite_count;
    @SerializedName(value = "lian_mai_count")
    private int lian_mai_count;
    @SerializedName(value = "match_duration")
    private int match_duration;
    /**
     * The v_type key lands in mVtype, which getVtype reads and setmVtype writes.
     */
    @SerializedName(value = "v_type")
    private int mVtype;

    @SerializedName(value = "status")
    private int status;

    /**
     * Null when absent. The getter hands back the stored list itself, so edits by the caller
     * change this result.
     */
    @SerializedName(value = "star_ids")
    private List<Long> star_ids;

    /**
     * receive_gift_total and send_gift_user_count are longs, so large totals parse without
     * overflowing.
     */
    @SerializedName(value = "receive_gift_total")
    private long receive_gift_total;
    @SerializedName(value = "send_gift_user_count")
    private long send_gift_user_count;


    /**
     * Read from the JSON key detail. getmDetails returns null rather than an empty list when the
     * key is missing, unlike the null-guarded getLogs in LianMaiLogsResult.
     */
    @SerializedName(value = "detail")
    private List<Detail> mDetails;

    @SerializedName("start_timestamp")
    private long start_timestamp;
    @SerializedName("end_timestamp")
    private long end_timestamp;

    /**
     * A primitive boolean, so a missing crit_time_flag reads as false and cannot be told apart
     * from an explicit false; a missing crit_type likewise reads as 0.
     */
    @SerializedName("crit_time_flag")
    private boolean critTimeFlag;

    @SerializedName("crit_type")
    private int critType;

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public long getEnd_timestamp() {
        return end_timestamp;
    }

    public boolean getCritTimeFlag() {
        return critTimeFlag;
    }

    public int getCritType() {
        return critType;
    }

    public List<Detail> getmDetails() {
        return mDetails;
    }

    public void setmDetails(List<Detail> mDetails) {
        this.mDetails = mDetails;
    }

    public GameStatus getGame_status() {
        return game_status;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public long getStar_id() {
        return star_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Content getPunish() {
        return punish;
    }

    public Content getTopic() {
        return topic;
    }

    public String getGame() {
        return game;
    }

    public int getInvite_count() {
        return invite_count;
    }

    public int getLian_mai_count() {
        return lian_mai_count;
    }

    public int getMatch_duration() {
        return match_duration;
    }

    public int getStatus() {
        return status;
    }

    public List<Long> getStar_ids() {
        return star_ids;
    }

    public long getReceive_gift_total() {
        return receive_gift_total;
    }

    public long getSend_gift_user_count() {
        return send_gift_user_count;
    }

    public void setGame_status(GameStatus game_status) {
        this.game_status = game_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStar_id(long star_id) {
        this.star_id = star_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPunish(Content punish) {
        this.punish = punish;
    }

    public void setTopic(Content topic) {
        this.topic = topic;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setInvite_count(int invite_count) {
        this.invite_count = invite_count;
    }

    public void setLian_mai_count(int lian_mai_count) {
        this.lian_mai_count = lian_mai_count;
    }

    public void setMatch_duration(int match_duration) {
        this.match_duration = match_duration;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStar_ids(List<Long> star_ids) {
        this.star_ids = star_ids;
    }

    public void setReceive_gift_total(long receive_gift_total) {
        this.receive_gift_total = receive_gift_total;
    }

    public void setSend_gift_user_count(long send_gift_user_count) {
        this.send_gift_user_count = send_gift_user_count;
    }

    public int getVtype() {
        return mVtype;
    }

    public void setmVtype(int mVtype) {
        this.mVtype = mVtype;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public void setEnd_timestamp(long end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public void setCritTimeFlag(boolean critTimeFlag) {
        this.critTimeFlag = critTimeFlag;
    }

    public void setCritType(int critType) {
        this.critType = critType;
    }

    /**
     * Game state with a name and a nested Status. Each level is a separate JSON object, and either
     * may be absent.
     */
    public static class GameStatus implements Serializable {
        @SerializedName(value = "game")
        private String game;
        @SerializedName(value = "status")
        private Status status;

        public String getGame() {
            return game;
        }

        public Status getStatus() {
            return status;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        /**
         * stage and surplus are plain ints that read 0 when their key is missing; no range is
         * enforced here.
         */
        public static class Status implements Serializable {
            @SerializedName(value = "stage")
            private int stage;
            @SerializedName(value = "surplus")
            private int surplus;

            public int getStage() {
                return stage;
            }

            public int getSurplus() {
                return surplus;
            }

            public void setStage(int stage) {
                this.stage = stage;
            }

            public void setSurplus(int surplus) {
                this.surplus = surplus;
            }
        }
    }

    /**
     * Shared shape for the punish and topic fields: display text and an int id, which read as null
     * and 0 when their keys are missing.
     */
    public static class Content implements Serializable {
        @SerializedName(value = "content")
        private String content;
        @SerializedName(value = "id")
        private int id;

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One participant entry under the detail key, carrying ids, names, pictures, a visitor count,
     * bean and timing_pk_total for that star.
     */
    public static class Detail implements Serializable {
        @SerializedName(value = "star_id")
        private long star_id;
        @SerializedName(value = "invite_id")
        private long invite_id;
        /**
         * Kept as a String while invite_id and star_id are longs. A numeric JSON value is still
         * accepted here, because Gson reads numbers into String fields.
         */
        @SerializedName(value = "lian_mai_id")
        private String lian_mai_id;
        @SerializedName(value = "nick_name")
        private String nick_name;
        @SerializedName(value = "pic_url")
        private String pic_url;
        /**
         * This holds the raw server count.
         */
        @SerializedName(value = "visiter_count")
        private long visiter_count;
        /**
         * A long, so bean values beyond the int range parse without loss.
         */
        @SerializedName(value = "bean")
        private long bean;
        @SerializedName(value = "app_pic_url")
        private String app_pic_url;
        @SerializedName(value = "timing_pk_total")
        private int timing_pk_total;

        public long getStar_id() {
            return star_id;
        }

        public long getInvite_id() {
            return invite_id;
        }

        public String getLian_mai_id() {
            return lian_mai_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public long getVisiter_count() {
            return visiter_count;
        }

        public long getBean() {
            return bean;
        }

        public String getApp_pic_url() {
            return app_pic_url;
        }

        public int getTiming_pk_total() {
            return timing_pk_total;
        }

        /**
         * Takes an int that is widened to long, so this setter can store star ids only up to
         * 2147483647, while parsing fills the full long range. A caller holding a long from
         * getStar_id must cast it to pass it back.
         */
        public void setStar_id(int starId) {
            star_id = starId;
        }

        public void setInvite_id(long invite_id) {
            this.invite_id = invite_id;
        }

        public void setLian_mai_id(String lian_mai_id) {
            this.lian_mai_id = lian_mai_id;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        /**
         * Also takes an int widened to long: setVisiter_count(5) stores 5L, but a count above
         * 2147483647 can arrive only through parsing.
         */
        public void setVisiter_count(int visiterCount) {
            visiter_count = visiterCount;
        }

        public void setBean(long bean) {
            this.bean = bean;
        }

        public void setApp_pic_url(String app_pic_url) {
            this.app_pic_url = app_pic_url;
        }

        public void setTiming_pk_total(int timing_pk_total) {
            this.timing_pk_total = timing_pk_total;
        }
    }


}
