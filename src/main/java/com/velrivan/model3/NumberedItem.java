/*
 * Item fixed to TYPE_NUMBERED that pairs an image resource id with a text; both can be changed
 * later, and neither is checked.
 */
package com.velrivan.model3;

public class NumberedItem extends BaseItem {
    int imageResId;
    String text;

    public NumberedItem(int imageResId, String text) {
        super(ItemType.TYPE_NUMBERED);
        this.imageResId = imageResId;
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getText() {
        return text;
    }
}
