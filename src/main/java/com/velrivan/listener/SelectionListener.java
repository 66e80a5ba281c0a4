package com.velrivan.listener;

/**
 * itemIcon is the image resource id of the item that was chosen.
 */
public interface SelectionListener {
    void onItemSelected(int itemIcon);
}
