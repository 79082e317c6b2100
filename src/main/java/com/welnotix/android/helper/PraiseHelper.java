/*
 * Records which ids the user has praised in a cached map from string keys to id sets, answers
 * lookups against it, and plays a short floating praise animation above a view.
 */
package com.welnotix.android.helper;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 作用: 点赞辅助类
 */
public class PraiseHelper {
    /**
     * Ids equal to this are neither stored nor reported as praised.
     */
    public static final int INVALID_ID = -1;

    /**
     * 保存当前数据到点赞缓存
     */
    public static void savePraise(long id, String key) {
        if (id != INVALID_ID) {
            // Reads, modifies and writes back the whole map, so an absent cache or key starts
            // empty, and adding an id twice leaves one entry.
            Map<String, HashSet<Long>> map = Cache.getPraisedPhotoState();
            if (map == null) {
                map = new HashMap<>();
            }
            HashSet<Long> set = map.get(key);
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(id);
            map.put(key, set);
            Cache.savePraisedPhotoState(map);
        }
    }

    public static boolean isPraised(long id, String key) {
        // Checking the cache key first keeps the lookup from reading a map that was never saved.
        if (id != INVALID_ID && Cache.containsCacheKey(ObjectCacheID.PRAISED_PHOTO_STATE)) {
            Map<String, HashSet<Long>> map = Cache.getPraisedPhotoState();
            HashSet<Long> set = map.get(key);
            if (set != null && set.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示点赞动画
     */
    public static void showPraiseAnimation(Context context, View view) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];

        view.getLocationOnScreen(fromLocation);

        // The target keeps the same x and sits 30 dp higher, and the 1000 ms move runs together
        // with a fade from opaque to transparent.
        toLocation[0] = fromLocation[0];
        toLocation[1] = fromLocation[1] - DisplayUtils.dpToPx(30);

        View animateView = View.inflate(context, R.layout.layout_praise_animate, null);
        AnimationUtils.startMoveAnimation(animateView, fromLocation, toLocation
                , 1000, AnimationUtils.createAnimationSet(true, AnimationUtils.createAlphaAnimation(1f, 0f, 1000)));
    }
}
