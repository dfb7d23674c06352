package com.galvinia.app.ui.widget.glide;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops the image to the circle inscribed in it (Glide's circle crop).
 */
public class CropCircleTransformation extends CircleCrop {
}
