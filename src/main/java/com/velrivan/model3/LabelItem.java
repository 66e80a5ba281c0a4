/*
 * Item fixed to TYPE_LABEL at construction, carrying one changeable text string.
 */
package com.velrivan.model3;

public class LabelItem extends BaseItem {
    String text;

    public LabelItem(String text) {
        super(ItemType.TYPE_LABEL);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
