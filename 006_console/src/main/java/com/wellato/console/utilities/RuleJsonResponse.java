package com.wellato.console.utilities;

/**
 * The JSON body of the decision-rule endpoints: a status ("SUCCESS"/"FAIL"), a message, an error
 * code and an optional result.
 */
public class RuleJsonResponse {

	private String status;

	private String message;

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
