/*
 * Wraps a count that the server returns inside a nested data object, alongside a separate exec
 * integer.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class VipExpAwradCountResult extends BaseResult {

    private static final long serialVersionUID = -7028011277499440190L;

    private DataBean data;
    private int exec;

    /**
     * Returns null when the response had no data object, so check the result before calling
     * getCount on it.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getExec() {
        return exec;
    }

    public void setExec(int exec) {
        this.exec = exec;
    }

    /**
     * Serializable on its own, so it can be passed or stored apart from the enclosing result.
     */
    public static class DataBean implements Serializable{

        private static final long serialVersionUID = -5316916299631268602L;

        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
