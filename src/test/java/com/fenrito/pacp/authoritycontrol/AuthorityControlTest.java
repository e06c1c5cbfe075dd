/*
 * Walks each authority-control controller through its pages and its token-checked save, query, get
 * and delete calls. page checks which JSP a GET forwards to and returns the request, so view
 * attributes can be read. token(...) opens a list or edit page to put a token in the session for
 * the saves and deletes that follow. Rows are keyed by fresh id() values and checked afterward
 * with count.
 */
package com.fenrito.pacp.authoritycontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.pacp.WebTest;

class AuthorityControlTest extends WebTest {
	private static final String URL = "/pacp/authoritycontrol/";

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private MockHttpServletRequest page(String url, String view) throws Exception {
		MvcResult result = MVC.perform(get(URL + url).session(session)).andReturn();
		assertEquals("/WEB-INF/views//pacp/authoritycontrol/" + view + ".jsp", result.getResponse().getForwardedUrl());
		return result.getRequest();
	}

	private int count(String table, String column, Object value) {
		// table and column are pasted into the SQL text, and only value is bound.
		return DB.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, value);
	}

	@Test
	void dataQueryAuthorityNeedsTheTokenAndIsListedPagedAndDeleted() throws Exception {
		String c = "authoritydataquerycontroller";
		// The edit page is only checked for its view.
		page(c + "/edit?XH=1", "authoritydataqueryedit");
		String token = token(URL + c + "/list");
		String parent = id();
		Map<String, Object> row = map("XH", "", "PZZBXH", parent, "ZD", "CJR", "SJQXLB", "YHID", "DQSJQXKZ", "1");
		// Without a token, and then with a wrong one, the save answers fail and writes no row.
		assertEquals(map("fail", "操作失败"), call(URL + c + "/saveauthoritydataquery", row));
		row.put("token", "wrong");
		assertEquals(map("fail", "操作失败"), call(URL + c + "/saveauthoritydataquery", row));
		assertEquals(0, count("T_PACP_AUTHORITYDATAQUERY", "PZZBXH", parent));

		row.put("token", token);
		assertEquals(1, ((Map<?, ?>) call(URL + c + "/saveauthoritydataquery", row)).get("count"));
		List<Map<String, Object>> rows = call(URL + c + "/query", map("PZZBXH", parent));
		// DQSJQXKZ saved as "1" comes back from query as true.
		assertEquals(true, rows.get(0).get("DQSJQXKZ"));
		String xh = (String) rows.get(0).get("XH");
		// The first order entry's field is not a plain column name and is left out; only the
		// second reaches orderBy as "CJSJ desc".
		Map<String, Object> page = call(URL + c + "/queryauthoritydataquerys", map("PZZBXH", parent, "order",
				Arrays.asList(map("field", "XH; DROP TABLE T_PACP_AUTHORITYDATAQUERY", "direction", "asc"), map("field", "CJSJ", "direction", "desc"))));
		assertEquals(1, page.get("total"));
		assertEquals("CJSJ desc", page.get("orderBy"));
		assertEquals("CJR", ((Map<?, ?>) call(URL + c + "/getauthoritydataquery", map("XH", xh))).get("ZD"));
		assertEquals("YHID", page(c + "/detail?XH=" + xh, "authoritydataquerydetail").getAttribute("SJQXLB"));
		// The delete sends whatever token the session holds at that moment.
		assertEquals(1, ((Map<?, ?>) call(URL + c + "/deleteauthoritydataquery", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh))))).get("count"));
		assertEquals(0, count("T_PACP_AUTHORITYDATAQUERY", "PZZBXH", parent));
	}

	@Test
	void authoritySetSavesReplacesItsDepartmentRolesAndNamesItsPeople() throws Exception {
		String c = "authoritydatasetcontroller";
		page(c + "/edit", "authoritydatasetedit");
		String token = token(URL + c + "/list");
		String bm = id();
		Map<String, Object> base = map("XH", "", "MC", "办公室领导", "BM", bm, "XTJS", "ADMIN,NONE");
		// One set plus two department-role rows makes a count of 3.
		Map<String, Object> saved = call(URL + c + "/saveauthoritydataset", map("token", token, "baseSetting", base, "editFormSetting",
				Arrays.asList(map("BMBH", "01", "BMJS", "[\"LD\"]"), map("BMBH", "02", "BMJS", "[\"KY\"]"))));
		assertEquals(3, saved.get("count"));
		String xh = (String) ((Map<?, ?>) saved.get("model")).get("XH");
		assertEquals(2, count("T_PACP_AUTHORITYDEPTROLE", "QXJXH", xh));

		base.put("XH", xh);
		// Saving again replaces all of the set's department roles: only "03" remains, though the
		// row sent carries XH "old".
		call(URL + c + "/saveauthoritydataset", map("token", token, "baseSetting", base, "editFormSetting",
				Arrays.asList(map("XH", "old", "BMBH", "03", "BMJS", "[\"LD\"]"))));
		assertEquals(Arrays.asList("03"), DB.queryForList("SELECT BMBH FROM T_PACP_AUTHORITYDEPTROLE WHERE QXJXH = ?", String.class, xh));

		// A direction other than asc or desc, "up" here, still lists the set.
		Map<String, Object> page = call(URL + c + "/queryauthoritydatasets", map("BM", bm, "order", Arrays.asList(map("field", "MC", "direction", "up"))));
		Map<?, ?> set = (Map<?, ?>) ((List<?>) page.get("list")).get(0);
		// The query adds display names: creator, modifier and the role name for the XTJS value.
		assertEquals(Arrays.asList("管理员", "管理员", "系统管理员"), Arrays.asList(set.get("CJRMC"), set.get("XGRMC"), set.get("XTJSMC")));
		assertEquals("系统管理员", ((Map<?, ?>) call(URL + c + "/getauthoritydataset", map("XH", xh))).get("XTJSMC"));
		assertEquals("办公室领导", page(c + "/detail?XH=" + xh, "authoritydatasetdetail").getAttribute("MC"));
		call(URL + c + "/deleteauthoritydataset", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh))));
		assertEquals(0, count("T_PACP_AUTHORITYDATASET", "XH", xh));
	}

	@Test
	void departmentRolesAreListedWithTheirRoleNames() throws Exception {
		String c = "authoritydeptrolecontroller";
		page(c + "/edit", "authoritydeptroleedit");
		String token = token(URL + c + "/list");
		String set = id();
		call(URL + c + "/saveauthoritydeptrole", map("token", token, "XH", "", "QXJXH", set, "BMBH", "01", "BMJS", "[\"LD\",\"KY\"]"));
		Map<String, Object> page = call(URL + c + "/queryauthoritydeptroles", map("QXJXH", set));
		Map<?, ?> role = (Map<?, ?>) ((List<?>) page.get("list")).get(0);
		// The JSON array of role codes comes back as their names, comma-joined in the same order.
		assertEquals("部门领导,科员", role.get("BMJSMC"));
		Object xh = role.get("XH");
		assertEquals("01", ((Map<?, ?>) call(URL + c + "/getauthoritydeptrole", map("XH", xh))).get("BMBH"));
		assertEquals(set, page(c + "/detail?XH=" + xh, "authoritydeptroledetail").getAttribute("QXJXH"));
		call(URL + c + "/deleteauthoritydeptrole", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh))));
		assertEquals(0, count("T_PACP_AUTHORITYDEPTROLE", "QXJXH", set));
	}

	@Test
	void formSettingsAreSavedListedAndDeleted() throws Exception {
		String c = "authorityformsettingcontroller";
		// The YMLX query parameter is passed through to the view.
		assertEquals("grid", page(c + "/pageelementslist?MBBH=M&YMLX=grid", "pageelementslist").getAttribute("YMLX"));
		page(c + "/edit", "authorityformsettingedit");
		String token = token(URL + c + "/list");
		String parent = id();
		call(URL + c + "/saveauthorityformsetting", map("token", token, "XH", "", "PZZBXH", parent, "YSID", "btnSave", "CZQX", "hide", "YXJ", 1));
		List<Map<String, Object>> rows = call(URL + c + "/query", map("PZZBXH", parent));
		Object xh = rows.get(0).get("XH");
		// An update sending only XH and CZQX changes the action and keeps YSID.
		call(URL + c + "/saveauthorityformsetting", map("token", token, "XH", xh, "CZQX", "readonly"));
		// An order entry without a direction sorts ascending: "YXJ asc".
		Map<String, Object> page = call(URL + c + "/queryauthorityformsettings", map("PZZBXH", parent, "order", Arrays.asList(map("field", "YXJ"))));
		assertEquals("YXJ asc", page.get("orderBy"));
		assertEquals("readonly", ((Map<?, ?>) ((List<?>) page.get("list")).get(0)).get("CZQX"));
		assertEquals("btnSave", ((Map<?, ?>) call(URL + c + "/getauthorityformsetting", map("XH", xh))).get("YSID"));
		assertEquals("btnSave", page(c + "/detail?XH=" + xh, "authorityformsettingdetail").getAttribute("YSID"));
		call(URL + c + "/deleteauthorityformsetting", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh))));
		assertEquals(0, count("T_PACP_AUTHORITYFORMSETTING", "PZZBXH", parent));
	}

	@Test
	void pageElementsOfAFormAListAndADataQuery() throws Exception {
		String c = URL + "authorityformsettingcontroller";
		String form = id(), list = id();
		// The form model has one button, two top-level elements (e2 without YSMC) and a grid
		// stored in T_QJMX holding e3.
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, BBH, SFZXBB, MODELJSON) VALUES (?, ?, 1, '1', ?)", id(), form,
				"{\"templateName\":\"请假单\",\"templateTable\":\"T_QJ\",\"btns\":[{\"id\":\"b1\",\"attributeChildName\":\"保存\"}],"
						+ "\"child\":[{\"id\":\"e1\",\"YSMC\":\"事由\"},{\"id\":\"e2\"},{\"id\":\"g1\",\"name\":\"明细\",\"dynatable\":\"T_QJMX\","
						+ "\"child\":[{\"id\":\"e3\",\"YSMC\":\"天数\"}]}]}");
		DB.update("INSERT INTO T_PACP_DYNAQUERY (XH, MC, MODELJSON) VALUES (?, '请假列表', ?)", list,
				"{\"buttons\":[{\"key\":\"add\",\"displayName\":\"新增\"}],\"columns\":[{\"type\":\"#CZL\",\"display\":{\"content\":"
						+ "[{\"key\":\"edit\",\"displayName\":\"编辑\"}]}},{\"type\":\"text\"}],\"targetColumns\":[{\"zd\":\"XM\",\"zdm\":\"姓名\"},{\"zd\":\"TS\"}]}");

		List<Map<String, Object>> groups = call(c + "/getdynamicformconfig", map("YMLX", "form", "MBBH", form));
		// Buttons form a group (datatype BUTTON) with the button's id as value and
		// attributeChildName as label.
		assertEquals(map("dataName", "按钮", "datatype", "BUTTON", "datas", Arrays.asList(map("value", "b1", "label", "保存"))), groups.get(0));
		// Top-level elements form a group named by templateName with dataType templateTable. An
		// element without YSMC is labelled by its id, as e2 is.
		assertEquals(map("dataName", "请假单", "dataType", "T_QJ", "datas", Arrays.asList(map("value", "e1", "label", "事由"),
				map("value", "e2", "label", "e2"))), groups.get(1));
		// A child with its own dynatable gets its own group, named by the child's name.
		assertEquals(map("dataName", "明细", "dataType", "T_QJMX", "datas", Arrays.asList(map("value", "e3", "label", "天数"))), groups.get(2));

		List<Map<String, Object>> buttons = call(c + "/getdynamicformconfig", map("YMLX", "grid", "MBBH", list));
		// For a grid, header buttons are type head and actions in #CZL columns type body; the text
		// column adds nothing.
		assertEquals(Arrays.asList(map("type", "head", "dataName", "表格表头按钮", "value", "add", "label", "新增"),
				map("type", "body", "dataName", "表格行内按钮", "value", "edit", "label", "编辑")), buttons);

		// Target columns give zd as value and zdm as label, falling back to zd when zdm is
		// missing.
		Map<String, Object> columns = map("dataName", "列表查询字段", "datatype", "GRIDCOLUMNS", "datas",
				Arrays.asList(map("label", "姓名", "value", "XM"), map("label", "TS", "value", "TS")));
		assertEquals(Arrays.asList(columns), call(c + "/getdynamicformconfig", map("YMLX", "dataquery", "MBBH", list)));
		assertEquals(Arrays.asList(columns), call(c + "/getcolumnlist", map("MBBH", list)));
	}

	@Test
	void authoritySettingReplacesItsChildrenAndIsTheTemplatesOnlyDefault() throws Exception {
		String c = "authoritysettingcontroller";
		assertEquals("form", page(c + "/list?MBBH=M&YMLX=form", "authoritysettinglist").getAttribute("YMLX"));
		String token = token(URL + c + "/edit");
		String mbbh = id();
		// Base row, one edit element, one readonly element and one data query make a count of 4.
		Map<String, Object> first = call(URL + c + "/saveauthoritysetting", map("token", token,
				"baseSetting", map("XH", "", "MC", "默认", "MBBH", mbbh, "YMLX", "form", "SFMR", "1", "SFYX", "1"),
				"editFormsetting", Arrays.asList(map("YSID", "e1", "CZQX", "hide")),
				"readOnlyFormSetting", Arrays.asList(map("YSID", "e2", "CZQX", "readonly")),
				"dataQueryGridSetting", Arrays.asList(map("ZD", "BMBH", "SJQXLB", "BMBH", "SJQXKZBMBH", "01,02"))));
		assertEquals(4, first.get("count"));
		String xh = (String) ((Map<?, ?>) first.get("model")).get("XH");
		// The per-category field SJQXKZBMBH is stored in the shared SJQXKZ column.
		assertEquals("01,02", DB.queryForObject("SELECT SJQXKZ FROM T_PACP_AUTHORITYDATAQUERY WHERE PZZBXH = ?", String.class, xh));

		Map<String, Object> base = map("XH", xh, "MBBH", mbbh, "SFMR", "1");
		// Saving again with only editFormsetting replaces every child: e1 and e2 give way to e3,
		// and the data query rows are removed.
		call(URL + c + "/saveauthoritysetting", map("token", token, "baseSetting", base, "editFormsetting", Arrays.asList(map("YSID", "e3"))));
		assertEquals(Arrays.asList("e3"), DB.queryForList("SELECT YSID FROM T_PACP_AUTHORITYFORMSETTING WHERE PZZBXH = ?", String.class, xh));
		assertEquals(0, count("T_PACP_AUTHORITYDATAQUERY", "PZZBXH", xh));

		// A second default for the same template is saved.
		String second = (String) ((Map<?, ?>) ((Map<?, ?>) call(URL + c + "/saveauthoritysetting", map("token", token,
				"baseSetting", map("XH", "", "MC", "新默认", "MBBH", mbbh, "SFMR", "1", "SFYX", "1"),
				"dataQueryGridSetting", Arrays.asList(map("ZD", "CJR", "SJQXLB", "YHID", "SJQXKZYHID", "admin"))))).get("model")).get("XH");
		Map<String, Object> page = call(URL + c + "/queryauthoritysettings", map("MBBH", mbbh, "order", Arrays.asList(map("field", "CJSJ", "direction", "desc"))));
		List<Map<String, Object>> settings = (List<Map<String, Object>>) page.get("list");
		// Sorted by CJSJ descending, the new setting comes first as default and valid (shown as
		// display text). The older one is no longer the default.
		assertEquals(Arrays.asList(second, "是", "是", "管理员"), Arrays.asList(settings.get(0).get("XH"), settings.get(0).get("SFMR"),
				settings.get(0).get("SFYX"), settings.get(0).get("CJRMC")));
		assertEquals(Arrays.asList(xh, "否"), Arrays.asList(settings.get(1).get("XH"), settings.get(1).get("SFMR")));
		assertEquals("默认", ((Map<?, ?>) call(URL + c + "/getauthoritysetting", map("XH", xh))).get("MC"));
		assertEquals("默认", page(c + "/detail?XH=" + xh, "authoritysettingdetail").getAttribute("MC"));

		// Deleting settings removes their form-setting and data-query rows too.
		call(URL + c + "/deleteauthoritysetting", map("token", session.getAttribute("token"), "models", Arrays.asList(map("XH", xh), map("XH", second))));
		assertEquals(0, count("T_PACP_AUTHORITYSETTING", "MBBH", mbbh));
		assertEquals(0, count("T_PACP_AUTHORITYFORMSETTING", "PZZBXH", xh));
		assertEquals(0, count("T_PACP_AUTHORITYDATAQUERY", "PZZBXH", second));
	}

	@Test
	void editPageOfAWorkflowActionTakesTypeAndTemplateFromItsPath() throws Exception {
		String c = "authoritysettingcontroller";
		String flow = id();
		// Action A's form path ends in render/T9 and action B's in showview/Q7.
		DB.update("INSERT INTO T_WORKFLOW_ACTION VALUES (?, ?, 'S1', '办理', '/dynamicform/viewresolvercontroller/render/T9')", flow + "A", flow);
		DB.update("INSERT INTO T_WORKFLOW_ACTION VALUES (?, ?, 'S1', '查询', "
				+ "'/platform/component/queryservice/analysis/analysiscontroller/showview/Q7')", flow + "B", flow);
		MockHttpServletRequest edit = page(c + "/edit?LCDYBH=" + flow + "&LCBZBH=S1&DZBH=" + flow + "A", "authoritysettingedit");
		// The page type and template come from the action's path: render gives form and T9,
		// showview gives grid and Q7.
		assertEquals(Arrays.asList("form", "T9", flow + "A"), Arrays.asList(edit.getAttribute("YMLX"), edit.getAttribute("MBBH"), edit.getAttribute("DZBH")));
		edit = page(c + "/edit?LCDYBH=" + flow + "&LCBZBH=S1&DZBH=" + flow + "B", "authoritysettingedit");
		assertEquals(Arrays.asList("grid", "Q7"), Arrays.asList(edit.getAttribute("YMLX"), edit.getAttribute("MBBH")));

		// Once a setting exists for this flow, step and action, edit shows its MBBH T8 and XH
		// rather than those from the path.
		DB.update("INSERT INTO T_PACP_AUTHORITYSETTING (XH, MBBH, YMLX, LCDYBH, LCBZBH, DZBH) VALUES (?, 'T8', 'form', ?, 'S1', ?)",
				flow, flow, flow + "A");
		edit = page(c + "/edit?LCDYBH=" + flow + "&LCBZBH=S1&DZBH=" + flow + "A", "authoritysettingedit");
		assertEquals(Arrays.asList("T8", flow), Arrays.asList(edit.getAttribute("MBBH"), edit.getAttribute("XH")));
		// With DZBH mainformconfig, MBBH, YMLX and XH are taken from the query parameters as
		// given.
		edit = page(c + "/edit?DZBH=mainformconfig&MBBH=T1&YMLX=form&XH=9", "authoritysettingedit");
		assertEquals(Arrays.asList("T1", "form", "9"), Arrays.asList(edit.getAttribute("MBBH"), edit.getAttribute("YMLX"), edit.getAttribute("XH")));
	}

	@Test
	void workflowAuthorityPagesFindTheMainFormOfTheFlow() throws Exception {
		String flow = id();
		assertEquals(flow, page("workflowdefinecontroller/workflowdefine?lcbh=" + flow, "workflowdefine").getAttribute("lcbh"));
		// Without lcbh the page still opens, with no lcbh attribute.
		assertNull(page("workflowdefinecontroller/workflowdefine", "workflowdefine").getAttribute("lcbh"));
		DB.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, XRYMLJ) VALUES (?, '/dynamicform/viewresolvercontroller/render/T5')", flow);
		// The step's main-form setting is found by flow, step and DZBH mainformconfig. Its XH is
		// the flow key, as the expected attributes show.
		DB.update("INSERT INTO T_PACP_AUTHORITYSETTING (XH, LCDYBH, LCBZBH, DZBH) VALUES (?, ?, 'S2', 'mainformconfig')", flow, flow);
		MockHttpServletRequest page = page("workflowdefinecontroller/workflowdefintion?lcbh=" + flow + "&bzbh=S2", "workflowdefintion");
		// The template T5 and type form come from the flow's XRYMLJ render path, and systemId is
		// always "pacp".
		assertEquals(Arrays.asList("pacp", flow, "S2", "mainformconfig", flow, "form", "T5"),
				Arrays.asList(page.getAttribute("systemId"), page.getAttribute("lcdybh"), page.getAttribute("lcbzbh"),
						page.getAttribute("dzbh"), page.getAttribute("xh"), page.getAttribute("ymlx"), page.getAttribute("mbbh")));
	}
}
