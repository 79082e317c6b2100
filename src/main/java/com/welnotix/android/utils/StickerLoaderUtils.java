/*
 * Reports whether the sticker and beauty resources are ready, asking the shared StickerLoader.
 */
package com.welnotix.android.utils;

import com.welnotix.android.sdk.core.download.StickerLoader;

/**
 * 贴纸/美颜资源加载状态
 */
public class StickerLoaderUtils {

    /** 贴纸和模型资源是否已下载并安装好 */
    public static boolean isLoaded() {
        return StickerLoader.getInstance().isLoaded();
    }
}
