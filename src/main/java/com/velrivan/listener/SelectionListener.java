package com.velrivan.listener;

/**
 * position is the index of the item that was chosen.
 */
public interface SelectionListener {
    void onItemSelected(int position);
}
