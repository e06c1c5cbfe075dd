// Stand-in for the maker's platform: a current step of a running workflow.
package com.fenrito.platform.v3.workflow.definition;

public class WorkflowStep {
	private final String processer;
	private final Object workDay;

	public WorkflowStep(String processer, Object workDay) {
		this.processer = processer;
		this.workDay = workDay;
	}

	public String getProcesser() {
		return processer;
	}

	public Object getWorkDay() {
		return workDay;
	}
}
