package com.velrivan.model3;

public class ImageItem extends BaseItem {
    int imageResId;

    public ImageItem(int imageResId) {
        // 1 matches ItemType.TYPE_IMAGE and must stay in step with it.
        super(1);
        this.imageResId = imageResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
