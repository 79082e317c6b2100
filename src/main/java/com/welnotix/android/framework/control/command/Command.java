/*
 * Value object that pairs a CommandID with positional arguments and a flag telling CommandCenter
 * whether to run on the calling thread or on the main thread; an optional tag can be set
 * afterwards.
 */
package com.welnotix.android.framework.control.command;

import com.welnotix.android.framework.modules.CommandID;

import java.util.Arrays;

/**
 * 一条命令：命令ID加参数，交给 CommandCenter 执行
 */
public class Command {

    private final CommandID commandID;
    private final Object[] args;
    /** false 时由 CommandCenter 投递到主线程执行 */
    private final boolean runInCurrentThread;
    private Object tag;

    public Command(CommandID commandID, Object... args) {
        // Runs on the caller's thread by default.
        this(true, commandID, args);
    }

    public Command(boolean runInCurrentThread, CommandID commandID, Object... args) {
        this.runInCurrentThread = runInCurrentThread;
        this.commandID = commandID;
        // A null array, as when a single null literal is passed as the varargs, becomes one null
        // argument; calling with no arguments gives an empty array instead.
        this.args = args == null ? new Object[]{null} : args;
    }

    public CommandID getCommandID() {
        return commandID;
    }

    public Object[] getArgs() {
        return args;
    }

    public boolean isRunInCurrentThread() {
        return runInCurrentThread;
    }

    /** 附带一个标签，处理方可据此区分调用来源 */
    public Command setTag(Object tag) {
        // Mutable after construction; returns this so it can be chained straight into execute.
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Command{" + commandID + ", args=" + Arrays.toString(args) + ", tag=" + tag + "}";
    }
}
