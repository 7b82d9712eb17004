package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

/**
 * Stand-in for the ImageZoomCrop library (io.togoto.imagezoomcrop), which the registry does not
 * serve: supplies the crop frame, in view coordinates, that PhotoView keeps covered and crops to.
 */
public interface IGetImageBounds {
    Rect getImageBounds();
}
