package com.wellato.console.metrics.reports;

import java.util.List;

/**
 * The filter of a report request as the jqGrid search sends it: {"groupOp":"AND","rules":[...]}.
 */
public class MetricsFilter {

	private String groupOp;

	private List<Rule> rules;

	public String getGroupOp() {
		return groupOp;
	}

	public void setGroupOp(String groupOp) {
		this.groupOp = groupOp;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}
}
