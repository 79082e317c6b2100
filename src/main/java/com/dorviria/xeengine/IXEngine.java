package com.dorviria.xeengine;

/**
 * What a started game gets of its engine: resource paths, the script side and the log output.
 */
public interface IXEngine {

    /**
     * Adds a directory the engine looks up scene and script resources in.
     */
    void addLibraryPath(String path);

    ScriptEngine getScriptEngine();

    Logger getLogger();

    interface ScriptEngine {
        ScriptBridge getScriptBridge();

        /**
         * Runs the game's entry script file with its start parameters as JSON.
         */
        void startGameScriptFile(String name, String params);
    }

    interface ScriptBridge {
        /**
         * Makes the public methods of handler callable from scripts under the given name.
         */
        void regist(Object handler, String name);
    }

    interface Logger {
        void setErrorPrinter(Printer printer);
    }

    interface Printer {
        void print(String msg);
    }
}
