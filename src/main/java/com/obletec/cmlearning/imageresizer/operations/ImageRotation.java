package com.obletec.cmlearning.imageresizer.operations;

/**
 * An enum that contains the rotations supported by the image resizer. 
 */
public enum ImageRotation {

	CW_90,	
	CW_180,
	CW_270,
	FLIP_HORIZONTAL,
	FLIP_VERTICAL;

	/**
	 * Provides value of the image rotation in degrees; flips yield 0.
	 * @param rotation
	 * 
	 * @return The value in degrees of the given rotation.
	 */
	public static int inDegrees(ImageRotation rotation) {
		return rotation == CW_90 ? 90 : rotation == CW_180 ? 180 : rotation == CW_270 ? 270 : 0;
	}
}
