package com.velrivan.model3;

public class LabelItem extends BaseItem {
    String text;

    public LabelItem(String text) {
        // 0 matches ItemType.TYPE_LABEL and must stay in step with it.
        super(0);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
