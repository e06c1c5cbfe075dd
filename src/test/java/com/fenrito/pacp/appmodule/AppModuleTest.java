/*
 * Exercises the app module controller under URL. It covers its pages, module save and delete
 * together with the module's common-code entry, the form, workflow and list-configuration listings
 * of a module, menu visits, statistics, icons, and export followed by import. Tests seed rows
 * directly with DB under a fresh module key from id(), then read the answers through call or
 * MockMvc and recheck the tables. saveModule and addForm are the shared builders. moduleCodeName
 * reads the DMJ_SSMK code whose DM is the module's XH.
 */
package com.fenrito.pacp.appmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.fenrito.pacp.WebTest;

class AppModuleTest extends WebTest {
	private static final String URL = "/pacp/appmodule/controller/appmodulecontroller";

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private Map<String, Object> saveModule(String name, String group) throws Exception {
		// An empty XH asks for a new module; the answer carries the generated XH.
		return call(URL + "/saveappmodule", map("XH", "", "MKMC", name, "SSFZ", group));
	}

	private String moduleCodeName(Object xh) {
		List<String> names = DB.queryForList("SELECT DMMC FROM T_SYS_COMMONCODE WHERE DMJBH = 'DMJ_SSMK' AND DM = ?", String.class, xh);
		// null when no code row exists, which is how the delete test proves the code went with the
		// module.
		return names.isEmpty() ? null : names.get(0);
	}

	private void addForm(String module, String mbbh, String table, String cdlj) {
		// Each form is an in-use version 1 (both flags '1') with an empty model, stamped now, so
		// listings see it.
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, MBMC, BBH, GTB, DATASOURCE, SSMK, CDLJ, SFZSBB, SFZXBB, MODELJSON, CJSJ)"
				+ " VALUES (?, ?, ?, 1, ?, 'jdbc/default', ?, ?, '1', '1', '{}', CURRENT_TIMESTAMP)", id(), mbbh, "表单" + mbbh, table, module, cdlj);
	}

	@Test
	void pagesOpenTheirViews() throws Exception {
		String[][] pages = { { "/applistpage", "appmodulelist" }, { "/page", "appmodule" }, { "/editpage/M1", "appmodule" },
				{ "/dynamicformlistpage", "dynamicformlist" }, { "/dynamicquerylistpage", "dynamicquerylist" },
				{ "/workflowdefinelistpage", "workflowdefinelist" }, { "/modulemenu", "menumanagement" },
				{ "/commonlayoutlistpage", "pagelist" } };
		for (String[] page : pages) {
			assertEquals("/WEB-INF/views//pacp/appmodule/" + page[1] + ".jsp",
					MVC.perform(get(URL + page[0])).andReturn().getResponse().getForwardedUrl());
		}
		// The path variable M1 reaches the view as the request attribute moduleXH.
		assertEquals("M1", MVC.perform(get(URL + "/editpage/M1")).andReturn().getRequest().getAttribute("moduleXH"));
	}

	@Test
	void saveAddsThenUpdatesTheModuleAndItsCode() throws Exception {
		Map<String, Object> saved = saveModule("人事", "01");
		String xh = (String) saved.get("XH");
		assertEquals(32, xh.length());
		assertEquals("人事", moduleCodeName(xh));
		assertEquals("人事", ((Map<?, ?>) call(URL + "/getappmodulebyid", map("XH", xh))).get("MKMC"));

		// The update sends no SSFZ, yet the group stays "01" below. Fields left out of the body
		// keep their stored values, and no second row is added.
		call(URL + "/saveappmodule", map("XH", xh, "MKMC", "人事管理"));
		Map<String, Object> module = call(URL + "/getappmodulebyid", map("XH", xh));
		assertEquals("人事管理", module.get("MKMC"));
		assertEquals("01", module.get("SSFZ"));
		assertEquals("人事管理", moduleCodeName(xh));
		assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM T_PACP_APPMODULE WHERE XH = ?", Integer.class, xh));
	}

	@Test
	void modulesAreGroupedByGroupCodeAndName() throws Exception {
		String name = id();
		saveModule(name + "a", "01");
		saveModule(name + "b", "02");
		saveModule(name + "c", "01");
		// The answer is keyed "group code#group name"; the MKMC filter matches all three names,
		// which share the id prefix.
		Map<String, List<Map<String, Object>>> groups = call(URL + "/queryappmodules", map("MKMC", name));
		assertEquals(2, groups.get("01#业务应用").size());
		assertEquals(name + "b", groups.get("02#系统管理").get(0).get("MKMC"));
	}

	@Test
	void deleteRemovesTheModuleAndItsCode() throws Exception {
		String xh = (String) saveModule("临时", "01").get("XH");
		Map<String, Object> result = call(URL + "/deleteAppModule", map("XH", xh));
		assertEquals(1, result.get("count"));
		assertNull(call(URL + "/getappmodulebyid", map("XH", xh)));
		assertNull(moduleCodeName(xh));
	}

	@Test
	void formListCountsEachFormsTableAndMarksAMissingOne() throws Exception {
		String module = id();
		DB.execute("CREATE TABLE IF NOT EXISTS T_TEST_LEAVE (XH VARCHAR(64) PRIMARY KEY, MC VARCHAR(100))");
		// The table is shared with other tests, so it is emptied and refilled to get a known count
		// of 2.
		DB.update("DELETE FROM T_TEST_LEAVE");
		DB.update("INSERT INTO T_TEST_LEAVE VALUES ('1', 'a'), ('2', 'b')");
		addForm(module, id(), "T_TEST_LEAVE", "/dynamicform/viewresolvercontroller/render/f1");
		addForm(module, id(), "T_TEST_MISSING", null);
		// Making the missing-table form a day older puts it second, as the listing sorts newest
		// first.
		DB.update("UPDATE T_PACP_DYNAFORM SET CJSJ = CURRENT_TIMESTAMP - 1 WHERE GTB = 'T_TEST_MISSING'");
		Map<String, Object> page = call(URL + "/querydynaformlist", map("moduleXH", module, "pageNum", 1, "pageSize", 10));
		List<Map<String, Object>> forms = (List<Map<String, Object>>) page.get("list");
		assertEquals(2, page.get("total"));
		assertEquals(2, forms.get(0).get("BDSJL"));
		// The menu path is shortened to "   ..." plus its last two segments:
		// /dynamicform/viewresolvercontroller/render/f1 becomes "   ...render/f1".
		assertEquals("   ...render/f1", forms.get(0).get("SIMPLECDLJ"));
		// A form whose table does not exist gets a marker text instead of a row count, and JKDXBH
		// "notb".
		assertEquals("表未创建", forms.get(1).get("BDSJL"));
		assertEquals("notb", forms.get(1).get("JKDXBH"));
	}

	@Test
	void workflowListCountsTasksAndChecksTheConfiguration() throws Exception {
		String module = id(), good = id(), bad = id();
		for (String lcbh : new String[] { good, bad }) {
			DB.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, LCMC) VALUES (?, ?)", lcbh, "请假" + lcbh);
			DB.update("INSERT INTO T_PACP_BIZMODULE (XH, MKXH, LCLXXH) VALUES (?, ?, ?)", id(), module, lcbh);
		}
		// good gets a start, a normal and an end step linked by two relations; bad gets no steps
		// at all.
		String[][] steps = { { "start", null, null }, { "normal", "admin", "/form" }, { "end", null, null } };
		for (int i = 0; i < steps.length; i++) {
			DB.update("INSERT INTO T_WORKFLOW_STEP (BZBH, LCBH, BZMC, BZLX, CLR, BDLJ) VALUES (?, ?, ?, ?, ?, ?)",
					good + i, good, "环节" + i, steps[i][0], steps[i][1], steps[i][2]);
		}
		DB.update("INSERT INTO T_WORKFLOW_RELATION VALUES (?, ?, ?, ?), (?, ?, ?, ?)", id(), good, good + 0, good + 1, id(), good,
				good + 1, good + 2);
		DB.update("INSERT INTO T_WORKFLOW_TASK (XH, LCBH, ZT) VALUES (?, ?, '0'), (?, ?, '0'), (?, ?, '1')", id(), good, id(), good,
				id(), good);
		DB.update("INSERT INTO T_WORKFLOW_INSTANCE (BWBH, LCBH, ZT) VALUES (?, ?, '2')", id(), good);
		Map<String, Object> page = call(URL + "/queryworkflowlist", map("moduleXH", module, "pageNum", 1, "pageSize", 10));
		List<Map<String, Object>> flows = (List<Map<String, Object>>) page.get("list");
		assertEquals(2, flows.size());
		// The listing order of the two flows is not fixed, so each is picked out by its LCLXXH.
		Map<String, Object> flow = good.equals(flows.get(0).get("LCLXXH")) ? flows.get(0) : flows.get(1);
		Map<String, Object> other = flow == flows.get(0) ? flows.get(1) : flows.get(0);
		// Three tasks (two with ZT '0', one '1') and one instance with ZT '2' yield these counts,
		// and the step chain passes the check. The bare flow gets zeros and fails it.
		assertEquals(Arrays.asList(4, 3, 1, "配置正确"), Arrays.asList(flow.get("fqsl"), flow.get("blsl"), flow.get("bjsl"), flow.get("check")));
		assertEquals(Arrays.asList(0, 0, 0, "配置有误"), Arrays.asList(other.get("fqsl"), other.get("blsl"), other.get("bjsl"), other.get("check")));
		assertEquals(2, flow.get("ZS"));
	}

	@Test
	void listConfigurationsArePagedByModuleAndName() throws Exception {
		String module = id();
		for (String name : new String[] { "人员列表", "人员统计", "部门列表" }) {
			DB.update("INSERT INTO T_PACP_DYNAQUERY (XH, MC, SSMK, CDLJ, CJSJ) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", id(), name,
					module, "/showview/" + name);
		}
		// pageSize 1 returns one row, while total still counts both names containing the MC
		// filter.
		Map<String, Object> page = call(URL + "/getformconfig", map("SSMK", module, "MC", "人员", "pageNum", 1, "pageSize", 1));
		assertEquals(2, page.get("total"));
		List<Map<String, Object>> configs = (List<Map<String, Object>>) page.get("list");
		assertEquals(1, configs.size());
		assertTrue(((String) configs.get(0).get("SIMPLECDLJ")).startsWith("   ...showview/人员"));
	}

	@Test
	void deletingWorkflowsRemovesTheirDefinitionsAndRecords() throws Exception {
		String lcbh = id();
		DB.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, LCMC) VALUES (?, '报销')", lcbh);
		DB.update("INSERT INTO T_WORKFLOW_STEP (BZBH, LCBH, BZLX) VALUES (?, ?, 'start')", id(), lcbh);
		DB.update("INSERT INTO T_PACP_FLOWBIZ (BH, LCBH, LCZD) VALUES (?, ?, 'dwmc')", id(), lcbh);
		// LCBH takes a list, and the message reports how many flows were removed.
		Map<String, Object> result = call(URL + "/delworkflow", map("LCBH", Arrays.asList(lcbh)));
		assertEquals("共删除了1个流程!", result.get("resp_msg"));
		for (String table : new String[] { "T_WORKFLOW_YWLCDY", "T_WORKFLOW_STEP", "T_PACP_FLOWBIZ" }) {
			// Steps and flow-business rows go with the definition.
			assertEquals(0, DB.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE LCBH = ?", Integer.class, lcbh));
		}
	}

	@Test
	void menuVisitsOfTheUserMostVisitedFirst() throws Exception {
		String user = id();
		DB.update("INSERT INTO T_RMS_MENU (XH, CDMC) VALUES (?, '请假'), (?, '报销')", user + "1", user + "2");
		// Visit counts: 3 and 9 for this user, plus 5 on the first menu for 'other', which must
		// not count.
		DB.update("INSERT INTO T_RMS_MENUVISIT VALUES (?, ?, ?, 3, NULL), (?, ?, ?, 9, NULL), (?, ?, 'other', 5, NULL)", id(),
				user + "1", user, id(), user + "2", user, id(), user + "1");
		List<Map<String, Object>> visits = call(URL + "/getmenuvisits", map("YHID", user));
		// Only this user's visits count, most visited first: 9 before 3.
		assertEquals(Arrays.asList("报销", "请假"), Arrays.asList(visits.get(0).get("CDMC"), visits.get(1).get("CDMC")));
	}

	@Test
	void statisticsCoverTheYearMonthOrWeekUpToYesterday() throws Exception {
		String module = id(), table = "T_" + module;
		addForm(module, id(), table, null);
		// Windows end yesterday. Row i gets SJL i and a date: 0 today, 1 yesterday, 2 six days
		// back, 3 seven days back, 4 a month back plus a day, 5 a month back, 6 a year back plus a
		// day, 7 a year back.
		LocalDate end = LocalDate.now().minusDays(1);
		LocalDate[] days = { LocalDate.now(), end, end.minusDays(6), end.minusDays(7), end.minusMonths(1).plusDays(1),
				end.minusMonths(1), end.minusYears(1).plusDays(1), end.minusYears(1) };
		for (int i = 0; i < days.length; i++) {
			DB.update("INSERT INTO T_PACP_STATISTICS VALUES (?, ?, ?, ?)", id(), table, i, Date.valueOf(days[i]));
		}
		String[] types = { "WEEK", "MONTH", "YEAR" };
		// WEEK keeps 1 and 2 (yesterday to six days before). MONTH adds 3 and 4 but not 5 (exactly
		// a month back). YEAR adds 5 and 6 but not 7. Today, 0, is never in.
		List<List<Object>> expected = Arrays.asList(Arrays.asList(1, 2), Arrays.asList(1, 2, 3, 4), Arrays.asList(1, 2, 3, 4, 5, 6));
		for (int i = 0; i < types.length; i++) {
			List<Map<String, Object>> rows = call(URL + "/getstatisticsdata", map("moduleXH", module, "dateType", types[i]));
			List<Object> counts = new ArrayList<Object>();
			for (Map<String, Object> row : rows) {
				counts.add(row.get("SJL"));
			}
			// Row order is not part of the answer, so counts are sorted before comparing.
			counts.sort((a, b) -> (Integer) a - (Integer) b);
			assertEquals(expected.get(i), counts, types[i]);
		}
	}

	@Test
	void iconLibraryListsTheBuiltInIconsAndThoseOfTheWebRoot() throws Exception {
		// The icon folder sits under the web root, where the controller also finds the built-in
		// icons such as blank.svg.
		File folder = new File(ROOT.getServletContext().getRealPath("/"), "resources/pacp/appmodule/icons");
		folder.mkdirs();
		File own = new File(folder, "own.svg");
		try {
			own.createNewFile();
			Map<String, Object> icons = call(URL + "/geticonlist", map());
			assertTrue(((List<?>) icons.get("data")).containsAll(Arrays.asList("blank.svg", "own.svg")));
		} finally {
			// own.svg is removed even when the assertion fails; the folder stays.
			own.delete();
		}
	}

	@Test
	void anExportCarriesEachFormsWorkflowOnce() throws Exception {
		String xh = (String) saveModule("出差", "01").get("XH");
		// Each of the two forms is tied to its own workflow through a business-module row and a
		// module-form row.
		for (int i = 0; i < 2; i++) {
			String mbbh = id(), biz = id(), lcbh = id();
			addForm(xh, mbbh, "T_TEST_LEAVE", null);
			DB.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, LCMC) VALUES (?, '出差')", lcbh);
			DB.update("INSERT INTO T_PACP_FLOWBIZ (BH, LCBH, LCZD) VALUES (?, ?, 'dwmc')", id(), lcbh);
			DB.update("INSERT INTO T_PACP_BIZMODULE (XH, MKXH, LCLXXH) VALUES (?, ?, ?)", biz, xh, lcbh);
			DB.update("INSERT INTO T_PACP_MODULEFORM (XH, MKBXH, BDMBXH) VALUES (?, ?, ?)", id(), biz, mbbh);
		}
		byte[] file = MVC.perform(get(URL + "/exports").param("XH", xh)).andReturn().getResponse().getContentAsByteArray();
		// The export is a gzipped, Java-serialized map.
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(file)))) {
			Map<?, ?> export = (Map<?, ?>) in.readObject();
			// Two forms with two workflows give two definitions and two column rows, one per
			// workflow.
			assertEquals(Arrays.asList(2, 2), Arrays.asList(((List<?>) export.get("workFlowDefinedList")).size(),
					((List<?>) export.get("workFlowColumnList")).size()));
		}
	}

	@Test
	void anExportedModuleComesBackByImport() throws Exception {
		String xh = (String) saveModule("档案", "02").get("XH");
		String mbbh = id(), layout = id();
		addForm(xh, mbbh, "T_TEST_LEAVE", null);
		DB.update("INSERT INTO T_PACP_DYNAQUERY (XH, MC, SSMK) VALUES (?, '档案列表', ?)", id(), xh);
		DB.update("INSERT INTO T_RMS_MENU (XH, CDMC, SSMK) VALUES (?, '档案', ?)", id(), xh);
		DB.update("INSERT INTO T_PACP_COMMONLAYOUT (XH, YMMC, SSMK) VALUES (?, '档案首页', ?)", layout, xh);
		byte[] file = MVC.perform(get(URL + "/exports").param("XH", xh)).andReturn().getResponse().getContentAsByteArray();

		// deleteAppModule removes the module; the four tables' rows are removed by hand so the
		// import has to recreate them.
		call(URL + "/deleteAppModule", map("XH", xh));
		for (String table : new String[] { "T_PACP_DYNAFORM", "T_PACP_DYNAQUERY", "T_RMS_MENU", "T_PACP_COMMONLAYOUT" }) {
			DB.update("DELETE FROM " + table + " WHERE SSMK = ?", xh);
		}
		// The upload's file name ends in .rar, while its bytes are the gzipped export read above.
		String answer = MVC.perform(multipart(URL + "/imports").file(new MockMultipartFile("file", xh + ".rar", null, file)))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
		// The answer is compared as a whole JSON string, key and message included.
		assertEquals("{\"success\":\"导入成功！\"}", answer);
		assertEquals("档案", ((Map<?, ?>) call(URL + "/getappmodulebyid", map("XH", xh))).get("MKMC"));
		assertEquals("档案", moduleCodeName(xh));
		for (String table : new String[] { "T_PACP_DYNAFORM", "T_PACP_DYNAQUERY", "T_RMS_MENU", "T_PACP_COMMONLAYOUT" }) {
			assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE SSMK = ?", Integer.class, xh), table);
		}
		assertFalse(DB.queryForList("SELECT MBBH FROM T_PACP_DYNAFORM WHERE MBBH = ?", mbbh).isEmpty());
	}
}
