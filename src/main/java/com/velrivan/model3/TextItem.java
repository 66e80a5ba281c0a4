/*
 * Item fixed to TYPE_TEXT at construction, carrying one changeable text string.
 */
package com.velrivan.model3;

public class TextItem extends BaseItem {
    String text;

    public TextItem(String text) {
        super(ItemType.TYPE_TEXT);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
