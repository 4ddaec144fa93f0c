/*
 * Checked exception that carries an optional message, so callers must catch or declare it.
 */
package com.obletec.cmlearning.imageresizer;

public class ImageResizerException extends Exception{
	private static final long serialVersionUID = 1262011614025164641L;
	
	public ImageResizerException(String message) {
        super(message);
    }
	
	public ImageResizerException() {
    }
}
