/*
 * Holds a list of attack outcomes, each an ItemsBean with an int damage value and crit and miss
 * flags.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class MonsterAttackResult extends BaseResult {


    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        // The list is created empty and stored on first read when it was never set. getItems
        // therefore never returns null, and later additions persist.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        private int damage;
        private boolean crit;
        private boolean miss;

        public int getDamage() {
            return damage;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }

        public boolean isCrit() {
            return crit;
        }

        public void setCrit(boolean crit) {
            this.crit = crit;
        }

        public boolean isMiss() {
            return miss;
        }

        public void setMiss(boolean miss) {
            this.miss = miss;
        }
    }
}
