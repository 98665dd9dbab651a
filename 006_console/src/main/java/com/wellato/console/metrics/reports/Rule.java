package com.wellato.console.metrics.reports;

/**
 * One rule of a report filter (a jqGrid search rule): field, operator and value.
 */
public class Rule {

	private String field;

	private String op;

	private String data;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
