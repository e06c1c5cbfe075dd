// Stand-in for the maker's platform: loads a running workflow from T_WORKFLOW_INSTANCE; its current steps are its pending tasks.
package com.fenrito.platform.v3.workflow.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.v3.workflow.definition.IBusiness;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.WorkflowInfo;
import com.fenrito.platform.v3.workflow.definition.WorkflowStep;

public class WorkflowFactory {

	public static IWorkflow loadWorkflow(String bwbh) {
		JdbcTemplate jdbc = new JdbcTemplate(DataSourceHelper.getDataSource());
		List<Map<String, Object>> instances = jdbc.queryForList("SELECT * FROM T_WORKFLOW_INSTANCE WHERE BWBH = ?", bwbh);
		if (instances.isEmpty()) {
			return null;
		}
		Map<String, Object> instance = instances.get(0);
		List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
		return new IWorkflow() {

			/**
			 * Loads the pending tasks of the given step, or of every step when it is null.
			 */
			@Override
			public void loadStepInfo(String bzbh) {
				steps.clear();
				String sql = "SELECT t.CLR, s.BLSX FROM T_WORKFLOW_TASK t LEFT JOIN T_WORKFLOW_STEP s ON s.BZBH = t.BZBH"
						+ " WHERE t.BWBH = ? AND t.ZT = '0'" + (bzbh == null ? "" : " AND t.BZBH = ?") + " ORDER BY t.XH";
				Object[] args = bzbh == null ? new Object[] { bwbh } : new Object[] { bwbh, bzbh };
				for (Map<String, Object> task : jdbc.queryForList(sql, args)) {
					steps.add(new WorkflowStep(MapUtils.getString(task, "CLR"), task.get("BLSX")));
				}
			}

			@Override
			public List<WorkflowStep> getCurrentWorkflowSteps() {
				return steps;
			}

			@Override
			public IBusiness getBusiness() {
				return () -> MapUtils.getString(instance, "SLR");
			}

			@Override
			public WorkflowInfo getWorkflowInfo() {
				return new WorkflowInfo(MapUtils.getString(instance, "STARTER"), instance.get("SX"), instance.get("BLSX"));
			}
		};
	}
}
