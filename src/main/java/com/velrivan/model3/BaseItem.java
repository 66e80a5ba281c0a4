/*
 * List item base class that carries one ItemType code, set at construction and changeable later.
 */
package com.velrivan.model3;

public class BaseItem {
    int type;

    public BaseItem(@ItemType int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
