package com.velrivan.model3;

public class TextItem extends BaseItem {
    String text;

    public TextItem(String text) {
        // 2 matches ItemType.TYPE_TEXT and must stay in step with it.
        super(2);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
