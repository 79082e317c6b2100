/*
 * Serializable set of display decorations: bubble, car and ornaments strings, each paired with a
 * boolean guard flag, plus an int array of medals. The fields are package-private, so classes in
 * this package can change them without going through the setters. Getters and setters read and
 * write the fields directly, with no checks.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class Decorator implements Serializable {
	String bubble;
    int medal[];
    boolean bubble_guard;
    String car;
    boolean car_guard;
    String ornaments;
    boolean ornaments_guard;

    
    public boolean isBubble_guard() {
        return bubble_guard;
    }

    public boolean isCar_guard() {
        return car_guard;
    }

    public boolean isOrnaments_guard() {
        return ornaments_guard;
    }

    /**
     * Every string starts empty and every guard starts true, but medal stays null, so callers of
     * getMedal must handle null.
     */
    public Decorator() {
        this.bubble = "";
        this.medal = null;
        bubble_guard = true;
        this.car = "";
        this.car_guard = true;
        this.ornaments = "";
        this.ornaments_guard = true;
    }

    public String getBubble() {
        return bubble;
    }

    public int[] getMedal() {
        return medal;
    }

    public String getCar() {
        return car;
    }

    public String getOrnaments() {
        return ornaments;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show through getMedal.
     */
    public void setMedal(int[] medal) {
        this.medal = medal;
    }
    public void setBubble_guard(boolean bubble_guard) {
        this.bubble_guard = bubble_guard;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCar_guard(boolean car_guard) {
        this.car_guard = car_guard;
    }

    public void setOrnaments(String ornaments) {
        this.ornaments = ornaments;
    }

    public void setOrnaments_guard(boolean ornaments_guard) {
        this.ornaments_guard = ornaments_guard;
    }

}
