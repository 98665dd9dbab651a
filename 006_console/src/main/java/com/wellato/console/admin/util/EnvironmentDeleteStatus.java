/*
 * Immutable outcome of an environment deletion, made of a status, a message and an HTTP code.
 * toJson renders it for a response, and aggregate folds several outcomes into one.
 */
package com.wellato.console.admin.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class EnvironmentDeleteStatus {

	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String SUCCESS = "success";

	public enum Status {
		SUCCESS, PARTIAL_SUCCESS, FAIL,
	}

	private final Status status;
	private final String message;
	private final int httpStatusCode;
	
	/**
	 * Returned by aggregate whenever nothing failed; all fields are final, so callers cannot
	 * change it.
	 */
	public static final EnvironmentDeleteStatus STATUS_SUCCESS = new EnvironmentDeleteStatus(Status.SUCCESS, "", 200);

	public EnvironmentDeleteStatus(Status status, String message, int httpStatusCode) {
		this.status = status;
		this.message = message;
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * FAIL puts its message as the value of "status"; SUCCESS writes "success"; PARTIAL_SUCCESS
	 * writes "success" and adds the message under "message".
	 */
	public JSONObject toJson() {
		JSONObject jsonStatus = new JSONObject();
		switch (status) {
		case FAIL:
			jsonStatus.put(STATUS, getMessage());
			break;
		case SUCCESS:
			jsonStatus.put(STATUS, SUCCESS);
			break;
		case PARTIAL_SUCCESS:
			jsonStatus.put(STATUS, SUCCESS);
			jsonStatus.put(MESSAGE, getMessage());
			break;
		default:
			break;
		}

		return jsonStatus;
	}

	/**
	 * Collects the message of each input that is not SUCCESS. If none are collected, including
	 * when there are no arguments, it returns STATUS_SUCCESS; otherwise it returns PARTIAL_SUCCESS
	 * with code 200 even when every input failed. For example, FAIL "a" with PARTIAL_SUCCESS "b"
	 * gives "a & b".
	 */
	public static EnvironmentDeleteStatus aggregate(EnvironmentDeleteStatus... manyStatus) {
		List<String> allFailureMessages = new ArrayList<>();
		for (EnvironmentDeleteStatus status : manyStatus) {
			if (status.getStatus() != Status.SUCCESS) {
				allFailureMessages.add(status.getMessage());
			}
		}

		return CollectionUtils.isEmpty(allFailureMessages) ? STATUS_SUCCESS
				: new EnvironmentDeleteStatus(Status.PARTIAL_SUCCESS, StringUtils.join(allFailureMessages, " & "),
						200);
	}
}
