/*
 * Mutable pair of an error code and its message, both strings; the no-argument constructor leaves
 * both null until the setters fill them.
 */
package pay.core;

public final class ErrorInfo{
	private String errorCode;
	private String errorMessage;
    public ErrorInfo(){
    	
    }
    
	public ErrorInfo(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public final String getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
    
    
}
