/*
 * Response whose payload is a PKData between a side described by f_ fields and a side described by
 * t_ fields. It also carries a status, a timestamp, count, total and a list of pk_ids. Only count
 * has an explicit @SerializedName. The other fields rely on Gson matching each field name to an
 * identical JSON key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PkResult extends DataResult<PkResult.PKData> {
    private static final long serialVersionUID = -5705125268555264720L;

    /**
     * Non-static inner class, so creating one in code needs an outer PkResult, written as
     * pkResult.new PKData().
     */
    public class PKData implements Serializable {

        private String _id;
        @SerializedName("count")
        private int count;
        private int f_id;
        private String f_nick_name;
        /**
         * Stays null when the payload has no pk_ids key; nothing here substitutes an empty list.
         */
        private List<Integer> pk_ids;
        private int status;
        private int t_id;
        private String t_nick_name;
        private long timestamp;
        private int total;

        /**
         * count has a getter but no setter, unlike every other field here, so only deserialization
         * sets it.
         */
        public int getCount() {
            return count;
        }

        public int getF_id() {
            return f_id;
        }

        public String getF_nick_name() {
            return f_nick_name;
        }

        public List<Integer> getPk_ids() {
            return pk_ids;
        }

        public int getStatus() {
            return status;
        }

        public int getT_id() {
            return t_id;
        }

        public String getT_nick_name() {
            return t_nick_name;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getTotal() {
            return total;
        }

        public String get_id() {
            return _id;
        }

        public void setF_id(int f_id) {
            this.f_id = f_id;
        }

        public void setF_nick_name(String f_nick_name) {
            this.f_nick_name = f_nick_name;
        }

        public void setPk_ids(List<Integer> pk_ids) {
            this.pk_ids = pk_ids;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setT_id(int t_id) {
            this.t_id = t_id;
        }

        public void setT_nick_name(String t_nick_name) {
            this.t_nick_name = t_nick_name;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
