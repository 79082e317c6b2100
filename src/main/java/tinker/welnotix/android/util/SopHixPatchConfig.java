/*
 * Result object mapping keys to per-version patch details; each detail holds tag-keyed lists of
 * PatchInfo entries, each with a tag and a patch version number. The map getters lazily store
 * empty HashMaps so callers can add entries directly, and toString serializes through JSONUtils.
 */
package tinker.welnotix.android.util;

import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tinker.welnotix.android.BuildInfo;

public class SopHixPatchConfig extends BaseResult {

    private Map<String, PatchDetail> map;

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }

    /**
     * Creates and keeps an empty map on first access, so the result is never null.
     */
    public Map<String, PatchDetail> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    public static class PatchInfo implements Serializable {

        //Tag
        private String tag;

        //patch版本号信息
        private int handlePatchVersions;

        public int getHandlePatchVersions() {
            return handlePatchVersions;
        }

        public void setHandlePatchVersions(int handlePatchVersions) {
            this.handlePatchVersions = handlePatchVersions;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * The field is named verison; getVersion and setVersion read and write it.
     */
    public static class PatchDetail implements Serializable {
        /**
         * 客户端版本号
         */
        private String verison;

        /**
         * 补丁包的信息
         */
        private Map<String, List<PatchInfo>> patchTag;

        public PatchDetail() {
            // A new detail defaults to the running build's version name.
            verison = BuildInfo.VERSION_NAME;
        }

        public Map<String, List<PatchInfo>> getPatchTag() {
            // Lazily stores an empty map, so entries added to the result are kept.
            if (patchTag == null) {
                patchTag = new HashMap<>();
            }
            return patchTag;
        }

        public String getVersion() {
            return verison;
        }

        public void setPatchTag(Map<String, List<PatchInfo>> patchTag) {
            this.patchTag = patchTag;
        }

        public void setVersion(String version) {
            this.verison = version;
        }

        @Override
        public String toString() {
            return JSONUtils.toJson(this);
        }
    }

}
