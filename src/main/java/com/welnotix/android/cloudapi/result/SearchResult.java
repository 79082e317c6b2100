/*
 * Response body for a search that returns three sections at once. "stars" and "rooms" are both
 * StarsList, with a total and a list of RoomListResult.Data; "users" is UsersData, with a total
 * and a list of UserInfo. No field carries a SerializedName annotation, so JSON keys must match
 * field names exactly, e.g. "total", "items" and "vip_expires". These getters do no lazy filling:
 * any section or list the response omits comes back null, so callers check each one.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class SearchResult extends BaseResult {

    /**
     * "stars" and "rooms" share the StarsList type, so both sections have the same total/items
     * layout.
     */
    private StarsList stars;
    private StarsList rooms;
    private UsersData users;

    public StarsList getStars() {
        return stars;
    }

    public StarsList getRooms() {
        return rooms;
    }

    public UsersData getUsers() {
        return users;
    }

    public void setStars(StarsList stars) {
        this.stars = stars;
    }

    public void setRooms(StarsList rooms) {
        this.rooms = rooms;
    }

    public void setUsers(UsersData users) {
        this.users = users;
    }

    /**
     * Prints only the stars section; rooms and users do not appear in the output.
     */
    @Override
    public String toString() {
        return "SearchResult{" +
                "stars=" + stars +
                '}';
    }

    /**
     * Static nested, so Gson can build it without an outer instance; it also inherits whatever
     * BaseResult declares.
     */
    public static class StarsList extends BaseResult {

        /**
         * total is read from the response on its own and is never derived from items here, so it
         * need not equal items.size().
         */
        private int total;
        private List<RoomListResult.Data> items;

        public int getTotal() {
            return total;
        }

        public List<RoomListResult.Data> getItems() {
            return items;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setItems(List<RoomListResult.Data> items) {
            this.items = items;
        }

        @Override
        public String toString() {
            return "StarsList{" +
                    "total=" + total +
                    ", items=" + items +
                    '}';
        }
    }

    public static class UsersData extends BaseResult {

        private int total;
        private List<UserInfo> items;

        public int getTotal() {
            return total;
        }

        public List<UserInfo> getItems() {
            return items;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setItems(List<UserInfo> items) {
            this.items = items;
        }

        /**
         * Lists items only; total is left out of the output.
         */
        @Override
        public String toString() {
            return "UsersData{" +
                    "items=" + items +
                    '}';
        }

        /**
         * Serializable with no declared serialVersionUID, so the JVM computes one from the class
         * shape and any field change alters it.
         */
        public static class UserInfo implements Serializable{

            /**
             * Finance and Family are nested objects taken as-is from the response; they are null
             * when their keys are absent.
             */
            private Finance finance;
            private Family family;
            /**
             * id and vip_expires are long, and absent keys leave them at 0.
             */
            private long id;
            private int vip;
            private long vip_expires;
            private String pic;
            private String nickname;
            private int priv;

            public Finance getFinance() {
                return finance;
            }

            public Family getFamily() {
                return family;
            }

            public long getId() {
                return id;
            }

            public int getVip() {
                return vip;
            }

            public long getVip_expires() {
                return vip_expires;
            }

            public String getPic() {
                return pic;
            }

            public String getNickname() {
                return nickname;
            }

            public int getPriv() {
                return priv;
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }

            public void setFamily(Family family) {
                this.family = family;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public void setVip_expires(long vip_expires) {
                this.vip_expires = vip_expires;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setPriv(int priv) {
                this.priv = priv;
            }

            /**
             * Only id and nickname appear, e.g. id 42 and nickname "Ann" give UserInfo{id=42,
             * nickname='Ann'}.
             */
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("UserInfo{");
                sb.append("id=").append(id);
                sb.append(", nickname='").append(nickname).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }
    }
}
