package com.obletec.cmlearning.imageresizer.operations;

/**
 * An enum that contains the resize modes supported by the image resizer.
 */
public enum ResizeMode {
    AUTOMATIC,

    FIT_TO_WIDTH,

    FIT_TO_HEIGHT,

    FIT_EXACT
}
