/*
 * A list item of the image type that holds only an image resource id.
 */
package com.velrivan.model3;

public class ImageItem extends BaseItem {
    int imageResId;

    public ImageItem(int imageResId) {
        super(ItemType.TYPE_IMAGE);
        this.imageResId = imageResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
