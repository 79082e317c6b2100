/*
 * Holds a new-user task state: award and total gift counts, an index, a watch time and a list of
 * TasksBean. Each task has a type, complete and done flags, a countdown and its own list of
 * ItemsBean entries with goal, progress and award. The top-level task list getter may return null,
 * while each task's item list is created on demand, so callers need a null check only at the top
 * level.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class NewUserTaskInfoResult extends BaseResult {

    private int award_gift;
    /**
     * Plain flag read by isQuick_draw; false until set.
     */
    private boolean quick_draw;
    private int total_gift;
    private int index;
    private int watch_time;
    private List<TasksBean> tasks;

    public int getAward_gift() {
        return award_gift;
    }

    public void setAward_gift(int award_gift) {
        this.award_gift = award_gift;
    }

    public boolean isQuick_draw() {
        return quick_draw;
    }

    public void setQuick_draw(boolean quick_draw) {
        this.quick_draw = quick_draw;
    }

    public int getTotal_gift() {
        return total_gift;
    }

    public void setTotal_gift(int total_gift) {
        this.total_gift = total_gift;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWatch_time() {
        return watch_time;
    }

    public void setWatch_time(int watch_time) {
        this.watch_time = watch_time;
    }

    /**
     * Returns the stored list as is, null when no tasks were set.
     */
    public List<TasksBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TasksBean> tasks) {
        this.tasks = tasks;
    }

    /**
     * Not Serializable, unlike the entries in NewUserEnterInfo.
     */
    public static class TasksBean {

        private String type;
        private boolean complete;
        private int countdown;
        private boolean done;
        private List<ItemsBean> items;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isComplete() {
            return complete;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        /**
         * Creates and stores an empty list on first read when none was set, so each task returns
         * the same list on later calls.
         */
        public List<ItemsBean> getItems() {
            if (items == null) {
                items = new ArrayList<>();
            }
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * Shares the simple name ItemsBean with NewUserEnterInfo.ItemsBean but is a different
         * class with extra goal, progress and award fields, so importing the other one breaks
         * calls to those getters.
         */
        public static class ItemsBean {

            private String type;
            private int total;
            private int status;
            private int watch_time;
            /**
             * goal and progress are separate ints; nothing here derives a ratio from them or
             * checks that progress stays within goal.
             */
            private int goal;
            private int progress;
            private int award;

            public int getAward() {
                return award;
            }

            public void setAward(int award) {
                this.award = award;
            }

            public int getGoal() {
                return goal;
            }

            public void setGoal(int goal) {
                this.goal = goal;
            }

            public int getProgress() {
                return progress;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getWatch_time() {
                return watch_time;
            }

            public void setWatch_time(int watch_time) {
                this.watch_time = watch_time;
            }
        }
    }
}
