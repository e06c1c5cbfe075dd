// Stand-in for the maker's platform: a running workflow.
package com.fenrito.platform.v3.workflow.definition;

import java.util.List;

public interface IWorkflow {

	void loadStepInfo(String bzbh) throws Exception;

	List<WorkflowStep> getCurrentWorkflowSteps();

	IBusiness getBusiness();

	WorkflowInfo getWorkflowInfo();
}
