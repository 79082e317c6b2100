/*
 * Runs work off the main thread and reports completion through AsyncTask callbacks.
 * runInBackground creates an AsyncTask only when it is called on the main looper's thread; on any
 * other thread it runs work and then callback synchronously. Task lets subclasses pass one input
 * at construction, compute in processInBackground and receive the result in handleResult; start
 * may run only once, since AsyncTask rejects a second execute.
 */
package com.welnotix.android.sdk.lib.thread;

import android.os.AsyncTask;
import android.os.Looper;

import com.welnotix.android.sdk.lib.util.LogUtils;

public class TaskScheduler {

    private static final String TAG = "TaskScheduler";

    /**
     * 摘要：
     * 通用Task执行器
     */
    public static void executeTask(Task task) {
        task.start();
    }

    public static void execute2(final Runnable r) {
        runInBackground(r, null);
    }

    /**
     * 在主线程调用时放到AsyncTask中执行work，否则直接在当前线程执行；
     * work结束（或被取消）后执行callback
     */
    public static void runInBackground(final Runnable work, final Runnable callback) {
        // A null work still fires callback, so a caller that waits on the callback still gets it.
        if (work == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // A thread without a looper has a null myLooper, so it also takes this inline path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            work.run();
            if (callback != null) {
                callback.run();
            }
            return;
        }

        AsyncTask bgTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                work.run();
                return null;
            }

            @Override
            protected void onCancelled() {
                LogUtils.d(TAG, "AsyncTask onCancelled class=%s", work.getClass().getName());
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.run();
                }
            }
        };

        bgTask.execute();
    }

    public static abstract class Task<Input, Output> extends AsyncTask<Input,
            Object, Output> {

        private Input input;

        public Task(Input input) {
            this.input = input;
        }

        public void start() {
            this.execute(input);
        }

        @Override
        protected final Output doInBackground(Input... input) {
            // input[0] is the value that start passed to execute.
            return processInBackground(input[0]);
        }

        @Override
        protected final void onPostExecute(Output result) {
            handleResult(result);
        }

        /**
         * 耗时操作，在后台线程执行
         *
         * @param input 外部传入的参数，具体由子类决定
         * @return 返回值传给{@link #handleResult(Object)}
         */
        protected abstract Output processInBackground(Input input);

        /**
         * 在主线程处理后台操作的结果
         *
         * @param output 运行的是doInBackground的返回值
         */
        protected abstract void handleResult(Output output);
    }

}
