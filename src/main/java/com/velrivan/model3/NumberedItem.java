package com.velrivan.model3;

public class NumberedItem extends BaseItem {
    int number;
    String text;

    public NumberedItem(int number, String text) {
        // 3 matches ItemType.TYPE_NUMBERED and must stay in step with it.
        super(3);
        this.number = number;
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getText() {
        return text;
    }
}
