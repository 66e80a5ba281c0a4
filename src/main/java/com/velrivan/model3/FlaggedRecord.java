package com.velrivan.model3;

/**
 * Mutable holder that stores index, label and enabled as given, with no range or null checks.
 */
public class FlaggedRecord {
    int index;
    String label;
    boolean enabled;

    public FlaggedRecord(int index, String label, boolean enabled) {
        this.index = index;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
