// Stand-in for the SenseTime demo module classes (com.sensetime.data / com.sensetime.model; they come with the
// SenseTime SDK sample, not with this project, and are not served).
// A filter of the filter list: its display name and its model (style) file.
package com.sensetime.model;

public class FilterItem {
    public String name;
    public String model;
}
