/*
 * Runs Request objects on Android AsyncTask threads and keeps the running task for each integer
 * key in requestTasks, so that a new task under a key cancels the one stored before it.
 * executeTask (or execute, which keys by request.hashCode()) builds a RequestAsyncTask, lets
 * replaceTask cancel the old entry and start the new one, then stores it. When the task finishes,
 * onPostExecute removes the entry and then does one of three things: it runs the optional result
 * handler and the success callback, it schedules a delayed retry under the same key, or it sends a
 * failure result. onPostExecute and the posted retry Runnable both run on the main thread.
 */
package com.welnotix.android.sdk.lib.request;

import android.os.AsyncTask;
import android.os.Handler;

import com.welnotix.android.framework.support.sensors.SensorsUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * request异步任务管理类<br>
 *
 * 用于管理request的异步任务, 提供任务覆盖，重复执行执行Task自动取消之前任务功能
 */
class AsyncRequestTask {
    /**
     * Non-static so each task can reach requestTasks and replaceTask of its owner. taskKey is
     * filled in after construction and before execution, and only cancelTask sets retryCancelled.
     */
    private class RequestAsyncTask<R extends BaseResult> extends AsyncTask<Object, Object, R> {
        private final Request<R> request;
        private final RequestCallback<R> callback;
        private int taskKey;
        private boolean retryCancelled;

        RequestAsyncTask(Request<R> request, RequestCallback<R> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected R doInBackground(Object... params) {
            // Any argument makes the task skip the request and return null, which onPostExecute
            // treats as a failure. Retries pass no arguments, so they do run the request.
            if (params != null && params.length > 0) {// 传入了参数时不执行请求
                return null;
            }

            return this.request.doRequest();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(R result) {
            // 注意顺序 requestTasks的移除操作必须在callback任务执行前，避免在callback中在执行该任务
            requestTasks.remove(taskKey);

            // With no callback nothing more happens: no retry and no result handler.
            if (this.callback == null) {
                return;

            }

            // Only a code of exactly 1 counts as success. A null result or any other code, such as
            // 0 or -3, takes the failure path.
            if (result == null || !(result.getCode() == 1)) {// 如果返回结果失败
                if (request.getRetryTimes() > 0) {
                    try {// Handler创建失败时直接回调失败
                        // The Handler binds to the Looper of the current thread, which is the main
                        // thread in onPostExecute, and runs the retry after 1000 ms.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked when the delay ends, so a cancelTask call during the
                                // wait means no retry and no callback.
                                if (retryCancelled) {
                                    return;
                                }
                                RequestAsyncTask newTask = new RequestAsyncTask(request, callback);
                                newTask.taskKey = taskKey;
                                // 失败进行不断的再进行请求，直到请求成功或到达用户设定的最大请求次数
                                RequestAsyncTask currentTask = replaceTask(requestTasks.get(taskKey), newTask);
                                // The count is reported before it is lowered. If
                                // decreaseRetryTimes lowers it by one, a request that starts with
                                // 2 retries makes at most three attempts before notifyFailure.
                                SensorsUtils.getCurrentInstance().reportNetRequestRetry(request.getRequestUrl(), request.getRetryTimes()); request.decreaseRetryTimes();
                                // The retry replaces the waiting task under the key the task
                                // was started with.
                                requestTasks.put(taskKey, currentTask);
                            }
                        }, 1 * 1000);
                        // Putting the finished task back under its key during the delay is what
                        // lets cancelTask find it and set retryCancelled.
                        requestTasks.put(taskKey, this);
                    } catch (Exception e) {
                        notifyFailure(result);
                    }
                } else {
                    // 进行失败回调
                    notifyFailure(result);
                }
            } else {
                // 进行成功回调
                Class<?> resultClazz = request.getResultHandlerClass();
                // The handler runs before onRequestSuccess and receives the same result object.
                if (resultClazz != null) {
                    invokeResultHandler(resultClazz, result);
                }

                callback.onRequestSuccess(result);
            }
        }

        /**
         * Calls the first declared method whose only parameter type is exactly BaseResult, passing
         * a null receiver, so that method must be static. A parameter of a subclass type does not
         * match. The order of getDeclaredMethods is unspecified, and any exception is only
         * printed, so the success callback still follows.
         */
        private void invokeResultHandler(Class<?> resultClazz, R result) {
            try {
                for (Method method : resultClazz.getDeclaredMethods()) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length == 1 && paramTypes[0] == BaseResult.class) {
                        method.setAccessible(true);
                        method.invoke(null, result);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null result becomes a new instance of the request's result type with code 0 and
         * message "error". If no instance can be built, no failure callback is made.
         */
        private void notifyFailure(R result) {
            if (result == null) {
                result = request.newResultInstance();
                if (result == null) {
                    return;
                }

                result.setCode(0);
                result.setMessage("error");
            }

            callback.onRequestFailure(result);
        }
    }

    /**
     * Keyed by the value given to executeTask. onPostExecute removes entries and each new execute
     * or retry replaces them, but cancelTask leaves them in place.
     */
    private HashMap<Integer, RequestAsyncTask> requestTasks = new HashMap<Integer, RequestAsyncTask>();

    @SuppressWarnings("unchecked")
    private <R extends BaseResult> RequestAsyncTask<R> replaceTask(RequestAsyncTask lastTask, RequestAsyncTask<R> currentTask, Object... params) {
        if (lastTask != null) {
            lastTask.cancel(true);
        }

        currentTask.execute(params);

        return currentTask;
    }

    /**
     * 取消任务
     */
    public void cancelTask(int hashCode) {
        // An unknown key does nothing. The flag is set before cancel so that a finished task still
        // waiting on its delayed retry is stopped too.
        RequestAsyncTask task = requestTasks.get(hashCode);
        if (task != null) {
            task.retryCancelled = true;
            try {
                task.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行一个任务，相同hashCode的上一个任务会被取消
     *
     * @param hashCode 任务标识
     * @param request  请求
     * @param callback 回调
     * @param params   传递给任务的参数，非空时不执行请求
     */
    @SuppressWarnings("unchecked")
    public <R extends BaseResult> void executeTask(int hashCode, Request<R> request, RequestCallback<R> callback, Object... params) {
        // A NoClassDefFoundError while building or starting the task becomes a failure callback
        // with code -3 and the error text. It is dropped when there is no callback or no result
        // instance. Other exceptions propagate.
        try {
            RequestAsyncTask asyncTask = new RequestAsyncTask(request, callback);
            asyncTask.taskKey = hashCode;
            RequestAsyncTask currentTask = replaceTask(requestTasks.get(hashCode), asyncTask, params);
            requestTasks.put(hashCode, currentTask);
        } catch (NoClassDefFoundError e) {
            // 类加载失败时直接回调失败
            if (callback != null) {
                R result = request.newResultInstance();
                if (result != null) {
                    result.setCode(-3); result.setMessage(e.toString()); callback.onRequestFailure(result);
                }
            }
        }
    }

    /**
     * 以request的hashCode作为任务标识执行一个任务
     *
     * @param request  请求
     * @param callback 回调
     * @param params   传递给任务的参数，非空时不执行请求
     */
    @SuppressWarnings("unchecked")
    public <R extends BaseResult> void execute(Request<R> request, RequestCallback<R> callback, Object... params) {
        // Requests with equal hash codes share a key, so a later call cancels the earlier task.
        executeTask(request.hashCode(), request, callback, params);
    }
}
