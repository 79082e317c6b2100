/*
 * Small static helpers: filling a set with distinct random integers from a range, and refreshing a
 * RecyclerView adapter that may be mid-layout.
 */
package com.welnotix.android.utils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Random;

/**
 * 杂项工具
 */
public class Utils {

    private static final Random RANDOM = new Random();

    /**
     * 在[min, max]中随机取不重复的整数放入set，直到set有n个（区间不够n个时取完为止）
     */
    public static void randomSet(int min, int max, int n, HashSet<Integer> set) {
        // A null set, an empty range or a non-positive n returns without changing the set.
        if (set == null || max < min || n <= 0) {
            return;
        }
        int available = max - min + 1;
        // The target counts values already in the set, even ones outside the range. For min 1, max
        // 3 and n 5, available and target are 3, so the set ends with all of 1, 2 and 3.
        int target = Math.min(n, available);
        while (set.size() < target) {
            // Repeated draws are dropped by the set, so the loop keeps drawing until it has enough
            // distinct values.
            set.add(min + RANDOM.nextInt(available));
        }
    }

    /**
     * 刷新列表：正在计算布局（滚动或布局过程中）时推迟到下一帧，避免RecyclerView报错
     */
    public static void notifyAdapterChanged(final RecyclerView.Adapter<?> adapter) {
        if (adapter == null) {
            return;
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            // Retried once on the main thread's next message, which runs after the current layout
            // pass ends.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(adapter::notifyDataSetChanged);
        }
    }
}
