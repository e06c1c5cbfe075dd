// Stand-in for the maker's platform: the workflow definitions with their steps and relations.
package com.fenrito.platform.workflow.definition.service;

import java.util.List;
import java.util.Map;

public interface IWorkflowDefineService {

	/**
	 * {steps: [...], relations: [...]}
	 */
	Map<String, List<Map<String, Object>>> readWorkflowInfo(String lcbh);

	/**
	 * {definition: [row], steps: [...], relations: [...]}
	 */
	Map<String, Object> queryWorkflowById(String lcbh) throws Exception;

	int insertWorkflowlist(List<Map<String, List<Map<String, Object>>>> workflows) throws Exception;

	int insertDefinition(Map<String, Object> definition) throws Exception;

	int deleteWorkflow(String lcbh) throws Exception;
}
