/*
 * Plain Gson bean for one timed PK entry, not a BaseResult. Each field maps from the key in its
 * @SerializedName.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

public class StarTimePKInfoBean {
    @SerializedName("invite_id")
    private int invite_id;
    @SerializedName("nick_name")
    private String nick_name;
    @SerializedName("star_id")
    private int star_id;
    @SerializedName("total")
    private int total;

    /**
     * invite_id has no setter, so only deserialization fills it. It stays 0 when the key is
     * missing.
     */
    public int getInvite_id() {
        return invite_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getStar_id() {
        return star_id;
    }

    public int getTotal() {
        return total;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
