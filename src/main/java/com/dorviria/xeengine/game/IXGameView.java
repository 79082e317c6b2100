package com.dorviria.xeengine.game;

import android.view.View;

import com.dorviria.xeengine.IXEngine;

/**
 * A view that runs one game in the engine.
 */
public interface IXGameView {

    /**
     * Game view events, on the main thread.
     */
    interface Callback {
        void onRenderSizeChanged(int width, int height);

        void onRenderViewCreate(View view);

        /**
         * The engine runs; the game script can be started on it now.
         */
        void onStart(IXEngine engine);

        void onStartFailed(String msg);

        /**
         * Progress of downloading the engine's native libraries.
         */
        void onEngineDynamicLinkLibraryDownloadProcess(int progress, double max);
    }
}
