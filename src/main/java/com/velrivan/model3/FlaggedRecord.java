package com.velrivan.model3;

/**
 * Mutable holder that stores icon, label and enabled as given, with no range or null checks.
 */
public class FlaggedRecord {
    int iconResId;
    String label;
    boolean enabled;

    public FlaggedRecord(int iconResId, String label, boolean enabled) {
        this.iconResId = iconResId;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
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
