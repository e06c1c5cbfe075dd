/*
 * Drives the business-module controller and the workflow-definition pages through MockMvc, and
 * seeds form templates, modules and flow fields straight into the database with DB. Each test
 * makes its own rows under fresh random ids, so tests do not depend on each other or on rows
 * already present. The page helper checks which JSP a GET is forwarded to and returns the request,
 * so a test can read the attributes the controller set. Saves and queries go through the inherited
 * call helper, and relations reads back the module-form links a save has written.
 */
package com.fenrito.pacp.bizmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.pacp.WebTest;

class BizModuleTest extends WebTest {
	private static final String URL = "/bizmodule/pacpmodulecontroller";

	/**
	 * A random UUID with its dashes removed gives a 32-character key, the same length the test
	 * later expects for a generated MKXH.
	 */
	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The expected URL is the view name pasted after "/WEB-INF/views/" as it is, so a view passed
	 * with a leading slash, such as "/pacp/bizmodule/bizmodulelist", must come back as
	 * "/WEB-INF/views//pacp/bizmodule/bizmodulelist.jsp" with the double slash.
	 */
	private MockHttpServletRequest page(String url, String view) throws Exception {
		MvcResult result = MVC.perform(get(url).session(session)).andReturn();
		assertEquals("/WEB-INF/views/" + view + ".jsp", result.getResponse().getForwardedUrl());
		return result.getRequest();
	}

	/**
	 * BBH is inserted as the number 2, which getbizmodule later returns as the string "2"; BBXH
	 * gets its own random id, separate from the returned MBBH.
	 */
	private String form(String name) {
		String mbbh = id();
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, MBMC, BBH, SFZXBB) VALUES (?, ?, ?, 2, '1')", id(), mbbh, name);
		return mbbh;
	}

	/**
	 * Each link comes back as "BDMBXH:SFMKZB", for example "abc:1". SFMKZB is sorted descending,
	 * so a main-form link with flag 1 comes before links with a lower flag.
	 */
	private List<String> relations(Object module) {
		return DB.queryForList("SELECT BDMBXH || ':' || SFMKZB FROM T_PACP_MODULEFORM WHERE MKBXH = ? ORDER BY SFMKZB DESC, BDMBXH",
				String.class, module);
	}

	@Test
	void pagesOpenTheirViews() throws Exception {
		page(URL + "/list", "/pacp/bizmodule/bizmodulelist");
		assertEquals("M1", page(URL + "/edit?MKXH=M1", "/pacp/workflow/workflowconfig").getAttribute("MKXH"));
		// The select page copies multi and mkxh from the query into attributes and leaves sfmkzb
		// null when the query does not pass it.
		MockHttpServletRequest select = page(URL + "/dtbdselect?multi=1&mkxh=M2", "/pacp/bizmodule/dtbdselect");
		assertEquals(Arrays.asList("1", "M2", null), Arrays.asList(select.getAttribute("multi"), select.getAttribute("mkxh"), select.getAttribute("sfmkzb")));
	}

	@Test
	void aModuleIsSavedWithItsFormsReadBackAndDeleted() throws Exception {
		// One main form and two action forms, each with its own random MBBH.
		String main = form("请假单"), action1 = form("审批单"), action2 = form("销假单");
		String token = token(URL + "/list");
		// An empty XH makes this save an insert, and the module's id comes back in model.XH.
		Map<String, Object> saved = call(URL + "/savebizmodule", map("token", token, "XH", "", "MKMC", "请假", "GNZB", main, "DZBD",
				Arrays.asList(map("MBBH", action1), map("MBBH", action2))));
		// The count is 4 while relations finds three links below, one for the main form and one
		// for each action form.
		assertEquals(4, saved.get("count"));
		Map<?, ?> model = (Map<?, ?>) saved.get("model");
		String xh = (String) model.get("XH");
		assertEquals(32, ((String) model.get("MKXH")).length());
		// CDLJ is built from the main form's MBBH, with the new module's XH passed as the ywlcdybh
		// parameter.
		assertEquals("/dynamicform/viewresolvercontroller/render/" + main + "?ywlcdybh=" + xh, model.get("CDLJ"));
		assertEquals(3, relations(xh).size());

		// GNZBMC is looked up from the main template's MBMC. DZBD holds only the action forms,
		// each with MBBH, MBMC and BBH.
		Map<String, Object> module = call(URL + "/getbizmodule", map("XH", xh));
		assertEquals(Arrays.asList(main, "请假单"), Arrays.asList(module.get("GNZB"), module.get("GNZBMC")));
		assertEquals(Arrays.asList(map("MBBH", action1, "MBMC", "审批单", "BBH", "2"), map("MBBH", action2, "MBMC", "销假单", "BBH", "2")),
				module.get("DZBD"));

		// The same token is accepted again here. This save sends no DZBD, and afterwards only
		// action1 is left, now linked as the main form with flag 1, so the earlier links are
		// replaced rather than merged.
		call(URL + "/savebizmodule", map("token", token, "XH", xh, "MKMC", "请销假", "GNZB", action1));
		assertEquals(Arrays.asList(action1 + ":1"), relations(xh));
		// MKMC is matched against part of the new name, so the renamed module must appear in the
		// first page.
		Map<String, Object> page = call(URL + "/querybizmodules", map("MKMC", "请销", "pageNum", 1, "pageSize", 10));
		assertTrue(((List<Map<String, Object>>) page.get("list")).stream().anyMatch(m -> xh.equals(m.get("XH"))));
		// The detail page is looked up by MKXH, not XH, and shows the renamed MKMC.
		assertEquals("请销假", page(URL + "/detail?MKXH=" + model.get("MKXH"), "/pacp/bizmodule/bizmoduledetail").getAttribute("MKMC"));

		// Without a token the delete is refused with the fail map and nothing is removed. The
		// retry with the session's token deletes the module, after which getbizmodule returns
		// null.
		assertEquals(map("fail", "操作失败"), call(URL + "/deletebizmodule", map("models", Arrays.asList(map("XH", xh)))));
		call(URL + "/deletebizmodule", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh))));
		assertNull(call(URL + "/getbizmodule", map("XH", xh)));
	}

	@Test
	void formTemplatesArePagedByName() throws Exception {
		// A random name prefix keeps other templates out of the MBMC filter.
		String name = id();
		form(name + "一");
		form(name + "二");
		// pageSize 1 with MBMC descending: total still counts both templates, while the list holds
		// only the one that sorts last by name.
		Map<String, Object> page = call(URL + "/querydtbds", map("MBMC", name, "pageNum", 1, "pageSize", 1, "order",
				Arrays.asList(map("field", "MBMC", "direction", "desc"))));
		assertEquals(2, page.get("total"));
		assertEquals(name + "二", ((Map<?, ?>) ((List<?>) page.get("list")).get(0)).get("MBMC"));
	}

	@Test
	void aFlowDefinitionIsSavedWithItsFieldsAndLinkedToItsModule() throws Exception {
		String module = id();
		// The flow save needs an existing module row to write the flow's id and name back onto.
		DB.update("INSERT INTO T_PACP_BIZMODULE (XH, MKXH) VALUES (?, 'M')", module);
		// Four bizConfig entries are sent, one of them with no LCZD. The count is 5, yet
		// getflowinfo returns only three fields.
		Map<String, Object> saved = call(URL + "/saveflowdefinition", map("LCMC", "请假流程", "MKXH", "M", "MKBXH", module, "bizConfig",
				Arrays.asList(map("LCZD", "dwmc", "YWBDS", "DWMC"), map("LCZD", "businessId"), map("LCZD", "rwms"), map("YWBDS", "x"))));
		assertEquals(5, saved.get("count"));
		String lcbh = (String) ((Map<?, ?>) saved.get("model")).get("LCBH");
		Map<String, Object> flow = call(URL + "/getflowinfo", map("LCBH", lcbh));
		// PYJX, QXDW, LCSXL, SSXT, SFYX and CJR are not in the request, so the save fills them
		// itself.
		assertEquals(Arrays.asList("请假流程", "QJLC", "Day", "com.fenrito.dynamicform.workflow.DynamicFormWorkflow", "pacp", "1", "admin"),
				Arrays.asList(flow.get("LCMC"), flow.get("PYJX"), flow.get("QXDW"), flow.get("LCSXL"), flow.get("SSXT"), flow.get("SFYX"), flow.get("CJR")));
		List<Map<String, Object>> fields = (List<Map<String, Object>>) flow.get("bizConfig");
		assertEquals(3, fields.size());
		assertEquals(Arrays.asList(lcbh, "请假流程"), DB.queryForList("SELECT LCLXXH, LCLXMC FROM T_PACP_BIZMODULE WHERE XH = ?", module)
				.stream().map(m -> Arrays.asList(m.get("LCLXXH"), m.get("LCLXMC"))).findFirst().get());

		// Sending LCBH makes this an update. SFYX is sent as "0" but reads back as "1", and the
		// field list is replaced by the single slr entry.
		call(URL + "/saveflowdefinition", map("LCBH", lcbh, "LCMC", "请假审批流程", "SFYX", "0", "MKBXH", module, "bizConfig",
				Arrays.asList(map("LCZD", "slr"))));
		flow = call(URL + "/queryflowdefinition", map("LCBH", lcbh));
		assertEquals(Arrays.asList("请假审批流程", "1"), Arrays.asList(flow.get("LCMC"), flow.get("SFYX")));
		// YWMC is not sent; the query fills it in for the known field slr.
		assertEquals(Arrays.asList(map("LCZD", "slr", "YWMC", "受理人")), ((List<Map<String, Object>>) flow.get("bizConfig")).stream()
				.map(m -> map("LCZD", m.get("LCZD"), "YWMC", m.get("YWMC"))).collect(java.util.stream.Collectors.toList()));
		// With SFZYLC set to 1, getallflow includes the new flow.
		assertTrue(((List<Map<String, Object>>) call(URL + "/getallflow", map("SFZYLC", "1"))).stream().anyMatch(f -> lcbh.equals(f.get("LCBH"))));
	}

	@Test
	void flowFieldsAreExplainedAndTheFixedOnesDisabled() throws Exception {
		// Flow fields are inserted directly so that the query's labels and flags can be checked
		// for a chosen set of field names.
		String lcbh = id();
		DB.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, LCMC) VALUES (?, '报销')", lcbh);
		String[] fields = { "dwmc", "workflowId", "businessId", "lxr", "unknown" };
		for (int i = 0; i < fields.length; i++) {
			// Each row's CJSJ is one second later than the previous one, so the rows get a fixed
			// creation order and the test expects them back in it.
			DB.update("INSERT INTO T_PACP_FLOWBIZ (BH, LCBH, LCZD, CJSJ) VALUES (?, ?, ?, DATEADD('SECOND', ?, CURRENT_TIMESTAMP))", id(), lcbh, fields[i], i);
		}
		List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<?, ?>) call(URL + "/queryflowdefinition", map("LCBH", lcbh))).get("bizConfig");
		// dwmc gets a combined label and only isDisable. workflowId and businessId get both flags.
		// lxr gets a label and no flags, and an unknown field gets an empty label. String.valueOf
		// turns a missing flag into "null".
		String[][] expected = { { "单位名称/任务名称", "true", "false" }, { "流程实例编号", "true", "true" }, { "业务编号", "true", "true" },
				{ "联系人", "null", "null" }, { "", "null", "null" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(rows.get(i).get("YWMC"), String.valueOf(rows.get(i).get("isDisable")),
					String.valueOf(rows.get(i).get("isDisable2"))));
		}
	}

	@Test
	void workflowDefinitionPages() throws Exception {
		String base = "/pacp/workflow/workflowdefinecontroller";
		// These view names have no leading slash, so the expected URLs have no double slash.
		// systemId comes back as "pacp" without being passed.
		MockHttpServletRequest page = page(base + "/workflowdefintion?lcbh=L1", "platform/workflow/definition/workflowdefintion");
		assertEquals(Arrays.asList("pacp", "L1"), Arrays.asList(page.getAttribute("systemId"), page.getAttribute("lcbh")));
		page = page(base + "/toWorkflowDefine?lcbh=L1&mkbxh=B1", "pacp/workflow/workflowdefine");
		// from is not in this query and stays null, while the next page copies it.
		assertEquals(Arrays.asList("L1", "B1", null), Arrays.asList(page.getAttribute("lcbh"), page.getAttribute("mkbxh"), page.getAttribute("from")));
		page = page(base + "/workflownodeconfig?lcbh=L1&bzbh=S1&from=x", "pacp/workflow/workflownodeconfig");
		assertEquals(Arrays.asList("S1", "x"), Arrays.asList(page.getAttribute("bzbh"), page.getAttribute("from")));
	}
}
