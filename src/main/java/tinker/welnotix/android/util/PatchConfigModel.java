/*
 * Gson-mapped, Serializable model of a patch configuration: update info, library update list,
 * update limit, user list and an update model number. The getters for the three nested sections
 * pass the possibly null field and its class to ReflectUtils.getOrCreate. The user list and update
 * model are returned exactly as deserialized. UpdateInfo.buildDownloadUrl builds the patch URL
 * from a base path plus values from EnvironmentUtils.
 */
package tinker.welnotix.android.util;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatchConfigModel implements Serializable {

    /**
     * A fixed UID keeps Java-serialized instances readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = 289957027401138800L;

    /**
     * Each SerializedName maps a JSON key to its field for Gson.
     */
    @SerializedName(value = "update_info")
    private UpdateInfo updateInfo;

    @SerializedName(value = "update_library")
    private UpdateLibrary updateLibrary;

    @SerializedName(value = "update_limit")
    private UpdateLimit updateLimit;

    @SerializedName(value = "user_list")
    private List<String> userList;

    /**
     * Left at 0 when the key is absent from the JSON.
     */
    @SerializedName(value = "update_model")
    private int updateModel;

    public UpdateInfo getUpdateInfo() {
        return ReflectUtils.getOrCreate(updateInfo, UpdateInfo.class);
    }

    public UpdateLibrary getUpdateLibrary() {
        return ReflectUtils.getOrCreate(updateLibrary, UpdateLibrary.class);
    }

    public UpdateLimit getUpdateLimit() {
        return ReflectUtils.getOrCreate(updateLimit, UpdateLimit.class);
    }

    /**
     * Unlike the section getters, this may return null.
     */
    public List<String> getUserList() {
        return userList;
    }

    public int getUpdateModel() {
        return updateModel;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public static class UpdateInfo implements Serializable {

        private static final long serialVersionUID = -4718295173097622235L;

        @SerializedName(value = "version")
        private String version;

        /**
         * 下载基路径
         */
        @SerializedName(value = "download_url")
        private String downloadUrl;

        @SerializedName(value = "log_message")
        private String logMessage;

        @SerializedName(value = "is_grey")
        private boolean isGrey;

        /**
         * Kept as an int flag rather than a boolean.
         */
        @SerializedName(value = "is_roll_back")
        private int isRollback;

        @SerializedName(value = "file_size")
        private long fileSize;

        /**
         * 拼接补丁下载路径
         */
        public String buildDownloadUrl() {
            // Dots in the package name become underscores, so package a.b.c with base B yields B +
            // "a_b_c/" + the path suffix.
            String host = EnvironmentUtils.getPackageName().replace(".", "_");
            // Overwrites the stored base path, so each further call appends the package and suffix
            // again.
            downloadUrl = downloadUrl + host + "/" + EnvironmentUtils.Config.getPathSuffix();

            return downloadUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getIsRollback() {
            return isRollback;
        }

        public String getLogMessage() {
            return logMessage;
        }

        public String getVersion() {
            return version;
        }

        public boolean isGrey() {
            return isGrey;
        }

        public void setGrey(boolean grey) {
            isGrey = grey;
        }

        public void setIsRollback(int isRollback) {
            this.isRollback = isRollback;
        }
    }

    public static class UpdateLibrary implements Serializable {

        private static final long serialVersionUID = -2472136697672474757L;

        /**
         * Stored as an int; isUpdateLibrary is true only for the value 1.
         */
        @SerializedName(value = "isUpdateLibrary")
        private int isUpdate;

        @SerializedName(value = "libs")
        private List<item> libs;

        public List<item> getLibs() {
            // Lazily stores an empty list, so the result is never null and additions to it are
            // kept.
            if (libs == null) {
                libs = new ArrayList<>();
            }
            return libs;
        }

        public boolean isUpdateLibrary() {
            return isUpdate == 1;
        }

        class item implements Serializable {
            @SerializedName(value = "libname")
            private String libName;

            public String getLibName() {
                return libName;
            }
        }
    }

    /**
     * Getters return values as deserialized, with Java's 0 and null for any absent key.
     */
    public static class UpdateLimit implements Serializable {

        private static final long serialVersionUID = -3118667455129954413L;

        @SerializedName(value = "limit")
        private int limit;

        @SerializedName(value = "model")
        private String model;

        @SerializedName(value = "value1")
        private String value1;

        @SerializedName(value = "value2")
        private String value2;

        public int getLimit() {
            return limit;
        }

        public String getModel() {
            return model;
        }

        public String getValue1() {
            return value1;
        }

        public String getValue2() {
            return value2;
        }
    }
}
