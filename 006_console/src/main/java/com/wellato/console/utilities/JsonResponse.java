package com.wellato.console.utilities;

/**
 * The JSON body of the console's endpoints: a status ("SUCCESS"/"FAIL"), a message or an error
 * message and code, and an optional result.
 */
public class JsonResponse {

	private String status;

	private String message;

	private String errorMessage;

	private Integer errorCode;

	private Object result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The error is the message too: handlers test getMessage after their checks set an error, and
	 * the command-line tool reads a validation's error from "message".
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		this.message = errorMessage;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
