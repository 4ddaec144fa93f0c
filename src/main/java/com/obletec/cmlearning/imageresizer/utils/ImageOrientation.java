package com.obletec.cmlearning.imageresizer.utils;

/**
 * An enum that provides orientation of a specific image (PORTRAIT/LANDSCAPE).
 */
public enum ImageOrientation {

	PORTRAIT, LANDSCAPE;

    /**
     * Determines orientation by comparing given width and height.
     *
     * @param width The image width.
     * @param height The image height.
     *
     * @return orientation of the given dimensions.
     */
	public static ImageOrientation getOrientation(int width, int height){
		return width >= height ? LANDSCAPE : PORTRAIT;
	}
}
