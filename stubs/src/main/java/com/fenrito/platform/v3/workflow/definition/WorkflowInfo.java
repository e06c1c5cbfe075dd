// Stand-in for the maker's platform: the definition-level facts of a running workflow.
package com.fenrito.platform.v3.workflow.definition;

public class WorkflowInfo {
	private final String starter;
	private final Object timeLimit;
	private final Object workDay;

	public WorkflowInfo(String starter, Object timeLimit, Object workDay) {
		this.starter = starter;
		this.timeLimit = timeLimit;
		this.workDay = workDay;
	}

	public String getStarter() {
		return starter;
	}

	public Object getTimeLimit() {
		return timeLimit;
	}

	public Object getWorkDay() {
		return workDay;
	}
}
