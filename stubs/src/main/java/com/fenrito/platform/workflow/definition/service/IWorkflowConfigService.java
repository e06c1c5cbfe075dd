// Stand-in for the maker's platform: the checks of a workflow's steps and relations; initSteps, buildStepRelations, then the checks.
package com.fenrito.platform.workflow.definition.service;

import java.util.List;
import java.util.Map;

public interface IWorkflowConfigService {

	void initSteps(String lcbh);

	void initSteps(String lcbh, List<Map<String, Object>> steps);

	void buildStepRelations(List<Map<String, Object>> relations);

	String checkStartInfo();

	List<String> checkStepsInfo();

	List<String> checkStepsProcessor();

	List<String> checkWorkflowForms();
}
