package com.dorviria.xeengine;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.dorviria.xeengine.event.ITouchEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java side of the 3D scene engine, driven from the GL thread of its render view. The native scene
 * renderer and script runtime are not part of this build: scenes, locations and library paths are
 * only kept by id, rendering clears the frame to transparent, scripts do not run (errors go to the
 * error printer) and touches are not used.
 */
public class XE3DEngine implements IXEngine {

    private static final String TAG = "XE3DEngine";

    private final Context context;
    private final String name;
    private final List<String> libraryPaths = new ArrayList<>();
    private final Map<String, String> scenes = new HashMap<>();
    private final Map<String, float[]> relationLocations = new HashMap<>();
    private final Map<String, Object> scriptHandlers = new HashMap<>();
    private boolean running;
    private int width;
    private int height;
    private Printer errorPrinter;

    private final ITouchEventHandler window = new ITouchEventHandler() {
        @Override
        public boolean handleTouchEvent(MotionEvent event) {
            return false;
        }
    };

    private final ScriptBridge scriptBridge = new ScriptBridge() {
        @Override
        public void regist(Object handler, String name) {
            scriptHandlers.put(name, handler);
        }
    };

    private final ScriptEngine scriptEngine = new ScriptEngine() {
        @Override
        public ScriptBridge getScriptBridge() {
            return scriptBridge;
        }

        @Override
        public void startGameScriptFile(String name, String params) {
            printError("script runtime unavailable, " + name + " not started");
        }
    };

    private final Logger logger = new Logger() {
        @Override
        public void setErrorPrinter(Printer printer) {
            errorPrinter = printer;
        }
    };

    public XE3DEngine(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private void printError(String msg) {
        if (errorPrinter != null) {
            errorPrinter.print(msg);
        } else {
            Log.e(TAG, name + ": " + msg);
        }
    }

    /**
     * Starts the engine for a render size; runs on the GL thread.
     */
    public void runEngine(int width, int height) {
        this.width = width;
        this.height = height;
        running = true;
    }

    public void endEngine() {
        running = false;
        scenes.clear();
        relationLocations.clear();
        scriptHandlers.clear();
    }

    public void setLibraryPath(String path) {
        libraryPaths.clear();
        addLibraryPath(path);
    }

    @Override
    public void addLibraryPath(String path) {
        if (path != null && !libraryPaths.contains(path)) {
            libraryPaths.add(path);
        }
    }

    public void loadSceneWithId(String scenePath, String id) {
        scenes.put(id, scenePath);
    }

    public void unloadScene(String id) {
        scenes.remove(id);
        relationLocations.remove(id);
    }

    public void updateRelationLocation(float[] location, String id) {
        relationLocations.put(id, location);
    }

    /**
     * Moves the scene's timeline to the given time.
     */
    public void tickTimeLineAndFrameSequence(long time, int frame, String id) {
    }

    public void clearBackground() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void render() {
        if (running) {
            clearBackground();
        }
    }

    public void render(String sceneId) {
        render();
    }

    /**
     * Where the render view sends its touches.
     */
    public ITouchEventHandler getWindow() {
        return window;
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
