/*
 * Plain holder for one hit's damage amount and whether it was a critical hit, with getters and
 * setters.
 */
package com.welnotix.android.cloudapi.result;

public class HitDamageInfo {

    private int damage;
    private boolean crit;

    public int getDamage() {
        return damage;
    }

    public boolean isCrit() {
        return crit;
    }

    public void setCrit(boolean crit) {
        this.crit = crit;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }
}
