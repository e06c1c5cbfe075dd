// Stand-in for the maker's platform: checks the steps (BZBH, BZMC, BZLX start/normal/end, CLR processor, BDLJ form) and relations (QSBZ to MBBZ) it is given.
package com.fenrito.platform.workflow.definition.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;

@Service
public class WorkflowConfigServiceImpl implements IWorkflowConfigService {

	private List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> relations = new ArrayList<Map<String, Object>>();

	@Override
	public void initSteps(String lcbh) {
		steps = new ArrayList<Map<String, Object>>();
		relations = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void initSteps(String lcbh, List<Map<String, Object>> steps) {
		this.steps = steps == null ? new ArrayList<Map<String, Object>>() : steps;
	}

	@Override
	public void buildStepRelations(List<Map<String, Object>> relations) {
		this.relations = relations == null ? new ArrayList<Map<String, Object>>() : relations;
	}

	@Override
	public String checkStartInfo() {
		for (Map<String, Object> step : steps) {
			if ("start".equals(MapUtils.getString(step, "BZLX"))) {
				return linked(step, "QSBZ") ? "" : "开始环节未连接后续环节";
			}
		}
		return "流程未设置开始环节";
	}

	@Override
	public List<String> checkStepsInfo() {
		List<String> errors = new ArrayList<String>();
		boolean hasEnd = false;
		for (Map<String, Object> step : steps) {
			String type = MapUtils.getString(step, "BZLX");
			hasEnd |= "end".equals(type);
			if (!"end".equals(type) && !linked(step, "QSBZ")) {
				errors.add("环节[" + MapUtils.getString(step, "BZMC") + "]没有后续环节");
			}
			if (!"start".equals(type) && !linked(step, "MBBZ")) {
				errors.add("环节[" + MapUtils.getString(step, "BZMC") + "]没有前置环节");
			}
		}
		if (!hasEnd) {
			errors.add("流程未设置结束环节");
		}
		return errors;
	}

	@Override
	public List<String> checkStepsProcessor() {
		return missing("CLR", "未设置处理人");
	}

	@Override
	public List<String> checkWorkflowForms() {
		return missing("BDLJ", "未设置表单");
	}

	private boolean linked(Map<String, Object> step, String end) {
		for (Map<String, Object> relation : relations) {
			if (MapUtils.getString(step, "BZBH").equals(MapUtils.getString(relation, end))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The normal steps (neither start nor end) without the given column.
	 */
	private List<String> missing(String column, String message) {
		List<String> errors = new ArrayList<String>();
		for (Map<String, Object> step : steps) {
			if ("normal".equals(MapUtils.getString(step, "BZLX")) && StringUtils.isEmpty(MapUtils.getString(step, column))) {
				errors.add("环节[" + MapUtils.getString(step, "BZMC") + "]" + message);
			}
		}
		return errors;
	}
}
