/*
 * Serializable carrier for an event name, an element id and free-form allInfo text, filled through
 * setters; the fixed serialVersionUID keeps stored instances readable while the fields stay
 * compatible.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class EventWapper implements Serializable{
    private static final long serialVersionUID = -7741659990966117110L;
    private String eventName;
    private String elementId;
    private String allInfo;

    public String getEventName() {
        return eventName;
    }

    public String getElementId() {
        return elementId;
    }

    public String getAllInfo() {
        return allInfo;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setElementId(String eventElementId) {
        this.elementId = eventElementId;
    }

    public void setAllInfo(String eventAllInfo) {
        this.allInfo = eventAllInfo;
    }

    /**
     * Leaves out allInfo; eventName "open" and elementId "btn" give eventName='open,
     * elementId='btn.
     */
    @Override
    public String toString() {
        return "eventName='" + eventName + ", elementId='" + elementId;
    }
}
