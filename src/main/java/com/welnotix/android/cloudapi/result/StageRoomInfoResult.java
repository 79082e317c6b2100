/*
 * Models one stage room's state: identity and ownership fields, the programme schedule, the
 * programme now running in current_show, the host, the member list, notices and the operator. The
 * schedule is held both as the show_list string and as show_list_v2 Program entries. Most
 * accessors only get or set a field; getMembers differs and creates an empty list on first read
 * when none is held. MembersBean adapts a member to GiftUserInterface and GiftTrackInterface by
 * routing the interface methods to its own fields, choosing between its two nickname fields. Show
 * maps the JSON keys remain and stage to differently named fields through Gson @SerializedName.
 */
package com.welnotix.android.cloudapi.result;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.GiftUserInterface;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StageRoomInfoResult extends BaseResult {
    private static final long serialVersionUID = -8728515429308677390L;

    /**
     * Room id as an int, read through getId and written through setId.
     */
    private int _id;
    private int master_id;
    private int status;
    private int gouhui_id;
    private int type;
    private String gouhui_name;
    private String mm_no;
    private String create_at;
    private String notice;

    private String bg_url;
    private long timestamp;
    /**
     * Boxed Long, so it stays null when no current show id is assigned, which callers can tell
     * apart from 0; unboxing a null value into a long throws NullPointerException.
     */
    private Long current_show_id;
    private int pk_duration;
    private int punish_duration;
    private int member_source;

    private long show_start;
    private String theme;
    private String introduction;
    /**
     * Schedule held as a single string; show_list_v2 holds it as Program entries, and nothing here
     * keeps the two in step.
     */
    private String show_list;

    /**
     * Host as a member object held apart from members; nothing here checks that it also appears in
     * that list.
     */
    private MembersBean host;
    private boolean live;
    private boolean show;

    /**
     * Declared as ArrayList rather than List, so setMembers takes and getMembers returns that
     * concrete type.
     */
    private ArrayList<MembersBean> members;
    private String nickname;
    private List<Program> show_list_v2;
    private List<NoticeBean> notices;
    private long room_id;

    private String master_nickname;
    private long progress_timestamp;
    private long server_timestamp;

    private int progress;

    private String remark;

    private OperatorBean operator;
    /**
     * Programme now running; it stays null until assigned, and getCurrent_show returns it
     * unchanged.
     */
    private Show current_show;

    public String getBg_url() {
        return bg_url;
    }

    public String getCreate_at() {
        return create_at;
    }

    public Show getCurrent_show() {
        return current_show;
    }

    public Long getCurrent_show_id() {
        return current_show_id;
    }

    public int getGouhui_id() {
        return gouhui_id;
    }

    public String getGouhui_name() {
        return gouhui_name;
    }

    public MembersBean getHost() {
        return host;
    }

    public int getId() {
        return _id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMasterNickname() {
        return master_nickname;
    }

    public int getMaster_id() {
        return master_id;
    }

    public int getMember_source() {
        return member_source;
    }

    public ArrayList<MembersBean> getMembers() {
        // Replaces a missing list with an empty one and stores it, so the result is never null and
        // items the caller adds persist in this object. After setMembers(null), the next call
        // creates a new empty list.
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }

    public String getMm_no() {
        return mm_no;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Unlike getMembers, this adds no default and may return null; the same holds for
     * getShow_list_v2 and getOperator.
     */
    public List<NoticeBean> getNotices() {
        return notices;
    }

    public OperatorBean getOperator() {
        return operator;
    }

    public int getPk_duration() {
        return pk_duration;
    }

    public int getProgress() {
        return progress;
    }

    public long getProgress_timestamp() {
        return progress_timestamp;
    }

    public int getPunish_duration() {
        return punish_duration;
    }

    public String getRemark() {
        return remark;
    }

    public long getRoom_id() {
        return room_id;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public String getShow_list() {
        return show_list;
    }

    public List<Program> getShow_list_v2() {
        return show_list_v2;
    }

    public long getShow_start() {
        return show_start;
    }

    public int getStatus() {
        return status;
    }

    public String getTheme() {
        return theme;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isShow() {
        return show;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setCurrent_show_id(Long current_show_id) {
        this.current_show_id = current_show_id;
    }

    public void setGouhui_id(int gouhui_id) {
        this.gouhui_id = gouhui_id;
    }

    public void setGouhui_name(String gouhui_name) {
        this.gouhui_name = gouhui_name;
    }

    public void setHost(MembersBean host) {
        this.host = host;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setMasterNickname(String master_nickname) {
        this.master_nickname = master_nickname;
    }

    public void setMaster_id(int master_id) {
        this.master_id = master_id;
    }

    public void setMember_source(int member_source) {
        this.member_source = member_source;
    }

    public void setMembers(ArrayList<MembersBean> members) {
        this.members = members;
    }

    public void setMm_no(String mm_no) {
        this.mm_no = mm_no;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setNotices(List<NoticeBean> notices) {
        this.notices = notices;
    }

    public void setOperator(OperatorBean operator) {
        this.operator = operator;
    }

    public void setPk_duration(int pk_duration) {
        this.pk_duration = pk_duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgress_timestamp(long progress_timestamp) {
        this.progress_timestamp = progress_timestamp;
    }

    public void setPunish_duration(int punish_duration) {
        this.punish_duration = punish_duration;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShow_list(String show_list) {
        this.show_list = show_list;
    }

    public void setShow_list_v2(List<Program> show_list_v2) {
        this.show_list_v2 = show_list_v2;
    }

    public void setShow_start(long show_start) {
        this.show_start = show_start;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Operator identity; its _id is a String, unlike the room's int _id.
     */
    public static class OperatorBean implements Serializable {

        private static final long serialVersionUID = -7595087100013953784L;
        private String _id;
        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }

        public String get_id() {
            return _id;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * 正在进行节目信息
     */
    public static class Show implements Serializable {

        private static final long serialVersionUID = 3252464801184933692L;

        /**
         * 节目索引
         */
        private int index = -1;
        /**
         * 节目剩余毫秒数
         */
        @SerializedName("remain")
        private Long pkShowRemain;

        /**
         * Gson reads the JSON key stage into pkStage, just as the key remain feeds pkShowRemain
         * above.
         */
        @SerializedName("stage")
        private int pkStage;

        /**
         * Only a getter is declared for this status, so within this class it changes only through
         * direct field assignment such as deserialization.
         */
        private int status;

        /**
         * Returns -1 when no index has been assigned, since the field starts at -1 rather than 0.
         * Gson runs that initializer when it builds Show through its no-argument constructor.
         */
        public int getIndex() {
            return index;
        }

        /**
         * Boxed Long, so it is null when no remaining time was assigned.
         */
        public Long getPkShowRemain() {
            return pkShowRemain;
        }

        public int getPkStage() {
            return pkStage;
        }

        public int getStatus() {
            return status;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setPkShowRemain(Long pkShowRemain) {
            this.pkShowRemain = pkShowRemain;
        }

        public void setPkStage(int pkStage) {
            this.pkStage = pkStage;
        }

        /**
         * Static accessor exposing the class's serialVersionUID constant.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }


    /**
     * One schedule entry of show_list_v2; show_id is a boxed Long and stays null when not
     * assigned.
     */
    public static class Program implements Serializable {
        /**
         * 节目id
         */
        private Long show_id;

        /**
         * 节目标题
         */
        private String title;

        /**
         * 节目描述
         */
        private String desc;

        private static final long serialVersionUID = 2375950190702739509L;

        public String getDesc() {
            return desc;
        }

        public Long getShow_id() {
            return show_id;
        }

        public String getTitle() {
            return title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setShow_id(Long show_id) {
            this.show_id = show_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    /**
     * Wraps one notice text in desc; getNotices returns a list of these.
     */
    public static class NoticeBean implements Serializable {
        /**
         * desc : 付费大厅节目单消息3
         */

        private static final long serialVersionUID = 576983513537381307L;
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * One stage member. uid, index, pic_url and the two nickname fields back the gift interface
     * methods, while the other fields are plain holders.
     */
    public static class MembersBean implements GiftUserInterface, GiftTrackInterface {
        private static final long serialVersionUID = 8180554503132777248L;

        private String type;
        private String pic_url;
        private String nickname;
        /**
         * Second nickname field. getGiftUserNickName prefers it and falls back to nickname, while
         * getNickName and getNick_name each read only their own field.
         */
        private String nick_name;
        private long timestamp;
        private int index;
        /**
         * Boxed with no initializer, so getLive returns null until assigned, unlike video and
         * voice, which start as true.
         */
        private Boolean live;

        private int status;
        private long score;

        private int result;
        private int rank;
        private int priv;
        private long receive_total;
        private int pos_status;
        private long uid;
        private Boolean video = true;
        private Boolean voice = true;

        /**
         * Selection flag, boxed but starting false; isChecked unboxes it and setChecked stores a
         * primitive.
         */
        private Boolean isChecked = false;
        private PullUrlsBean pull_urls;
        /**
         * List of ReceiveRankBean entries, null until assigned.
         */
        private List<ReceiveRankBean> receive_rank;
        /**
         * 是否是主播
         */
        private boolean arehost= false;

        public int getIndex() {
            return index;
        }

        public Boolean getLive() {
            return live;
        }

        public String getNickName() {
            return nickname;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPicUrl() {
            return pic_url;
        }

        public int getPosStatus() {
            return pos_status;
        }

        public int getPriv() {
            return priv;
        }

        public PullUrlsBean getPullUrls() {
            return pull_urls;
        }

        public int getRank() {
            return rank;
        }

        public long getReceive_total() {
            return receive_total;
        }

        public int getResult() {
            return result;
        }

        public long getScore() {
            return score;
        }

        public int getStatus() {
            return status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }

        public long getUid() {
            return uid;
        }

        public List<ReceiveRankBean> getReceive_rank() {
            return receive_rank;
        }

        public boolean isArehost() {
            return arehost;
        }

        public Boolean getVideo() {
            return video;
        }

        public Boolean getVoice() {
            return voice;
        }

        public void setArehost(boolean arehost) {
            this.arehost = arehost;
        }

        @Override
        public int getGiftSeat() {
            // The seat is the index field, so setIndex and setGiftSeat change the same value.
            return getIndex();
        }

        @Override
        public long getGiftUserId() {
            return getUid();
        }

        /**
         * Both gift ids are the uid, so a member is tracked and addressed by the same number.
         */
        @Override
        public long getGiftTrackId() {
            return getUid();
        }

        @Override
        public String getGiftUserNickName() {
            // TextUtils.isEmpty is true for null and for an empty string, so nick_name wins only
            // when it has text. For example, nick_name "B" with nickname "A" gives "B", nick_name
            // "" gives "A", and if both are null the result is null.
            return (TextUtils.isEmpty(nick_name)?nickname:nick_name);
        }

        @Override
        public String getGiftUserPicUrl() {
            return getPicUrl();
        }

        @Override
        public void setGiftSeat(int giftSeat) {
            this.index = giftSeat;
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        /**
         * isHost and isArehost both read arehost, which only setArehost changes here.
         */
        @Override
        public boolean isHost() {
            return arehost;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLive(Boolean live) {
            this.live = live;
        }

        public void setNickName(String nickName) {
            this.nickname = nickName;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPicUrl(String picUrl) {
            this.pic_url = picUrl;
        }

        public void setPosStatus(int posStatus) {
            this.pos_status = posStatus;
        }

        public void setPriv(int priv) {
            this.priv = priv;
        }

        public void setPullUrls(PullUrlsBean pullUrls) {
            this.pull_urls = pullUrls;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setReceive_total(long receive_total) {
            this.receive_total = receive_total;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setReceive_rank(List<ReceiveRankBean> receive_rank) {
            this.receive_rank = receive_rank;
        }

        public void setVideo(Boolean video) {
            this.video = video;
        }

        public void setVoice(Boolean voice) {
            this.voice = voice;
        }

        /**
         * Stream addresses of one member in FLV, HLS and RTMP form, plus a test string. The RTMP
         * value is read through getRtmpUrl and written through setRtmp_url.
         */
        public static class PullUrlsBean implements Serializable{

            private static final long serialVersionUID = -4983148150043298651L;
            private String flv_url;
            private String hls_url;
            private String rtmp_url;
            private String test;

            public String getFlv_url() {
                return flv_url;
            }

            public String getHls_url() {
                return hls_url;
            }

            public String getRtmpUrl() {
                return rtmp_url;
            }

            public String getTest() {
                return test;
            }

            public void setFlv_url(String flv_url) {
                this.flv_url = flv_url;
            }

            public void setHls_url(String hls_url) {
                this.hls_url = hls_url;
            }

            public void setRtmp_url(String rtmp_url) {
                this.rtmp_url = rtmp_url;
            }

            public void setTest(String test) {
                this.test = test;
            }
        }

        /**
         * One entry of a member's receive_rank list. uid here is an int while MembersBean.uid is a
         * long, so comparing the two widens the int.
         */
        public static class ReceiveRankBean implements Serializable{
            private int uid;
            private String pic_url;
            private String nick_name;
            private int rank;

            private static final long serialVersionUID = -5223625891656346149L;

            public String getNick_name() {
                return nick_name;
            }

            public String getPic_url() {
                return pic_url;
            }

            public int getRank() {
                return rank;
            }

            public int getUid() {
                return uid;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }
        }
    }

}
