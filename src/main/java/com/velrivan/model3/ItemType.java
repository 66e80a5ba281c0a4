/*
 * Source-retained IntDef of the five item type codes, 0 to 4; lint checks values passed where
 * @ItemType is declared.
 */
package com.velrivan.model3;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ItemType.TYPE_LABEL, ItemType.TYPE_IMAGE, ItemType.TYPE_TEXT, ItemType.TYPE_NUMBERED, ItemType.TYPE_OTHER})
public @interface ItemType {

    int TYPE_LABEL = 0;
    int TYPE_IMAGE = 1;
    int TYPE_TEXT = 2;
    int TYPE_NUMBERED = 3;
    int TYPE_OTHER = 4;
}
