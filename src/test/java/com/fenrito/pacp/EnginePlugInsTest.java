/*
 * Drives the /host endpoints, which call the platform engines' plug-ins, and checks their answers
 * against rows this class writes straight into the shared in-memory database through DB. The
 * helpers setting, element and dataSet build an authority setting, its per-element rules and an
 * authority set. render posts a form model and maps each element id to the flags the plug-in left
 * on it. Every key comes from id(), so rows left by other tests sharing the database never match
 * this test's lookups. Tables a test needs are created with IF NOT EXISTS, so running the class
 * again reuses them.
 */
package com.fenrito.pacp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.fenrito.pacp.authoritycontrol.service.IUserAuthorityDataList;
import com.fenrito.platform.rms.user.mode.UserVO;

/**
 * The plug-ins the platform's engines call, through the host example in stubs/.
 */
class EnginePlugInsTest extends WebTest {
	private static final String HOST = "/host";

	/**
	 * A 32-character hex key: the 36-character random UUID with its four hyphens removed.
	 */
	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A default authority setting of a template, answering its XH. */
	private String setting(String mbbh, String ymlx) {
		String xh = id();
		// The row is marked both default (SFMR '1') and valid (SFYX '1'). Tests reach it by
		// passing the same MBBH to render or to the list and query calls, with YMLX 'form' or
		// 'grid' chosen to match.
		DB.update("INSERT INTO T_PACP_AUTHORITYSETTING (XH, MBBH, YMLX, SFMR, SFYX) VALUES (?, ?, ?, '1', '1')", xh, mbbh, ymlx);
		return xh;
	}

	/**
	 * One rule for one element. YSID is the element id and CZQX the action (hide, readonly or
	 * required). QXJXH is an authority-set key or ALLUSER, ZDYBDS an optional script and YXJ the
	 * priority. SFBJYM picks the page kind: the tests show '0' acting only on view pages, '1' only
	 * on edit pages, and null on both.
	 */
	private void element(String setting, String ysid, String czqx, String qxjxh, String script, int yxj, String sfbjym) {
		DB.update("INSERT INTO T_PACP_AUTHORITYFORMSETTING (XH, PZZBXH, YSID, CZQX, QXJXH, ZDYBDS, YXJ, SFBJYM) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				id(), setting, ysid, czqx, qxjxh, script, yxj, sfbjym);
	}

	private String dataSet(String bm, String xtjs) {
		String xh = id();
		// BM holds comma-separated department codes, such as '02,01'. XTJS holds a system role:
		// 'ADMIN' where the set must match by role, 'NONE' where it has to match some other way.
		DB.update("INSERT INTO T_PACP_AUTHORITYDATASET (XH, BM, XTJS) VALUES (?, ?, ?)", xh, bm, xtjs);
		return xh;
	}

	/** Renders a form of the given elements and answers each element's id with its changed flags. */
	private Map<String, Object> render(String mbbh, boolean view, String... ids) throws Exception {
		// Each id becomes a bare child {"id": ...}, so whatever else comes back on a child was
		// added by the plug-in.
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		for (String element : ids) {
			children.add(map("id", element));
		}
		// MODELJSON travels as a JSON string inside formData, not as a nested object, so the model
		// is serialized first.
		String modelJson = JSON.writeValueAsString(map("child", children));
		// bbxh and businessId both carry mbbh, so one key finds the authority setting and the
		// business record: the T_HOST_LEAVE row and the workflow rows that the user test keys by
		// mbbh under flow 'F'.
		Map<String, Object> model = call(HOST + "/formrender", map("params", map("bbxh", mbbh, "isView", view, "businessId", mbbh, "LCDYBH", "F"), "formData", map("MODELJSON", modelJson)));
		Map<String, Object> flags = new HashMap<String, Object>();
		// Removing "id" leaves only the added flags, so an element without a matching rule
		// compares equal to an empty map.
		for (Map<String, Object> child : (List<Map<String, Object>>) model.get("child")) {
			flags.put((String) child.remove("id"), child);
		}
		return flags;
	}

	@Test
	void treeDataHasTheSystemRootAndTheValidMenus() throws Exception {
		String module = id();
		// Two menus of one fresh module: one valid (SFYX '1') and one not ('0').
		DB.update("INSERT INTO T_RMS_MENU (XH, CDMC, SSMK, SFYX, PX) VALUES (?, '有效', ?, '1', 1), (?, '无效', ?, '0', 2)", id(), module, id(), module);
		List<Map<String, Object>> nodes = call(HOST + "/tree", map("SSMK", module, "hasInvalidMenu", "false"));
		// The first node is always the fixed root, with id ROOT and the platform's name.
		assertEquals(Arrays.asList("ROOT", "应用定制平台"), Arrays.asList(nodes.get(0).get("id"), nodes.get(0).get("name")));
		// With hasInvalidMenu "false", only the valid menu is added, hung under ROOT: root plus
		// one menu gives 2 nodes.
		assertEquals(Arrays.asList(2, "有效", "ROOT"), Arrays.asList(nodes.size(), nodes.get(1).get("name"), nodes.get(1).get("pId")));
		// Without that flag, the invalid menu comes back too: root plus 2 menus gives 3.
		assertEquals(3, ((List<?>) call(HOST + "/tree", map("SSMK", module))).size());
	}

	@Test
	void aPublishedFormsTableIsMonitoredOnceAndItsDataSourceRegistered() throws Exception {
		String table = "T_" + id();
		// A form definition with no GTB table answers -1; with a table, insert and update both
		// answer 0.
		assertEquals(-1, (Integer) call(HOST + "/formdefine/insert", map("MBMC", "无表")));
		assertEquals(0, (Integer) call(HOST + "/formdefine/insert", map("GTB", table, "MBMC", "请假", "dataSource", "jdbc/default")));
		// Updating the same table must not add a second monitor row, so the query below still
		// finds exactly one row. It carries the table, the form name as DXBM and the data source
		// as XTXH.
		assertEquals(0, (Integer) call(HOST + "/formdefine/update", map("GTB", table, "MBMC", "请假")));
		assertEquals(Arrays.asList(map("DXMC", table, "DXBM", "请假", "XTXH", "jdbc/default")),
				DB.queryForList("SELECT DXMC, DXBM, XTXH FROM T_DATAMONITOR_DATACHANGE WHERE DXMC = ?", table));
		// Registering the data source also records its database type, which is H2 here.
		assertEquals("H2", DB.queryForObject("SELECT SJKLX FROM T_DATAMONITOR_SYSTEM WHERE XH = 'jdbc/default'", String.class));
	}

	@Test
	void theLowerPriorityWinsPerElementAndViewOrEditPagesTakeTheirOwn() throws Exception {
		String mbbh = id(), xh = setting(mbbh, "form");
		// For element a, readonly at priority 1 beats hide at 3. For b, required at 2 beats hide
		// at 3. The lower YXJ number wins.
		element(xh, "a", "readonly", "ALLUSER", null, 1, null);
		element(xh, "a", "hide", "ALLUSER", null, 3, null);
		element(xh, "b", "hide", "ALLUSER", null, 3, null);
		element(xh, "b", "required", "ALLUSER", null, 2, null);
		// v applies only to view pages ('0') and e only to edit pages ('1'). x has no rule at all.
		element(xh, "v", "hide", "ALLUSER", null, 1, "0");
		element(xh, "e", "hide", "ALLUSER", null, 1, "1");
		Map<String, Object> view = render(mbbh, true, "a", "b", "v", "e", "x");
		// Readonly and required rules each answer both flags, readonly and must, with only the
		// winning one set to true. A hide rule answers isshow "0" instead.
		assertEquals(map("readonly", true, "must", false), view.get("a"));
		assertEquals(map("readonly", false, "must", true), view.get("b"));
		assertEquals(Arrays.asList(map("isshow", "0"), map(), map()), Arrays.asList(view.get("v"), view.get("e"), view.get("x")));
		// On an edit page the SFBJYM choice flips: e is hidden and v is untouched.
		Map<String, Object> edit = render(mbbh, false, "v", "e");
		assertEquals(Arrays.asList(map(), map("isshow", "0")), Arrays.asList(edit.get("v"), edit.get("e")));
	}

	@Test
	void theUserMatchesByDepartmentRoleDepartmentRoleApiOrScript() throws Exception {
		// The session user sits in department 01 with role LD. Scripts see this user, and the sets
		// below are matched against it.
		UserVO user = new UserVO();
		user.setId("admin");
		user.setYhid("zhang");
		user.setBmbh("01");
		user.setSfld("LD");
		session.setAttribute("user", user);
		String mbbh = id(), xh = setting(mbbh, "form");
		String byRoleSet = dataSet("02", "ADMIN"), byDeptRoleSet = dataSet("02", "NONE"), otherDeptSet = dataSet("02", "NONE");
		// Department-role rows pair BMBH code lists with JSON arrays of roles. '00,01' with LD
		// contains the user's 01 and LD, so it matches.
		DB.update("INSERT INTO T_PACP_AUTHORITYDEPTROLE (XH, QXJXH, BMBH, BMJS) VALUES (?, ?, '00,01', '[\"KY\",\"LD\"]')", id(), byDeptRoleSet);
		// '001' does not count as department 01, even though it contains "01": codes compare
		// whole, so otherDept stays shown.
		DB.update("INSERT INTO T_PACP_AUTHORITYDEPTROLE (XH, QXJXH, BMBH, BMJS) VALUES (?, ?, '001', '[\"LD\"]')", id(), otherDeptSet);
		element(xh, "otherDept", "hide", otherDeptSet, null, 1, null);
		((ConfigurableApplicationContext) ROOT).getBeanFactory().registerSingleton("hostUserList",
				(IUserAuthorityDataList) (params, data) -> Arrays.asList(user));
		String byApiSet = dataSet("02", "NONE");
		DB.update("UPDATE T_PACP_AUTHORITYDATASET SET ZDYJK = 'hostUserList' WHERE XH = ?", byApiSet);
		element(xh, "api", "hide", byApiSet, null, 1, null);
		String noneSet = dataSet("02", "NONE");
		// Both elements share a set that does not match the user (department 02, role NONE), yet
		// the one whose script returns true is hidden. A set match or a true script is each enough
		// on its own.
		element(xh, "sameSetNo", "hide", noneSet, "return false;", 1, null);
		element(xh, "sameSetYes", "hide", noneSet, "return true;", 1, null);
		// BM '02,01' contains the user's department, so dept is hidden.
		element(xh, "dept", "hide", dataSet("02,01", null), null, 1, null);
		element(xh, "role", "hide", byRoleSet, null, 1, null);
		element(xh, "deptRole", "hide", byDeptRoleSet, null, 1, null);
		element(xh, "script", "hide", null, "return user.getBmbh() == '01';", 1, null);
		// The form's GTB table holds the business record, keyed by mbbh just as render's
		// businessId is.
		DB.execute("CREATE TABLE IF NOT EXISTS T_HOST_LEAVE (XH VARCHAR(64) PRIMARY KEY, TS VARCHAR(10))");
		DB.update("INSERT INTO T_HOST_LEAVE VALUES (?, '3')", mbbh);
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, GTB, SFZXBB) VALUES (?, ?, 'T_HOST_LEAVE', '1')", mbbh, mbbh);
		// The workflow instance gives the script workflowDefinition.starter. The open task (ZT
		// '0') gives currentStepsProcesser; both are 'admin' here.
		DB.update("INSERT INTO T_WORKFLOW_INSTANCE (BWBH, LCBH, YWBH, STARTER) VALUES (?, 'F', ?, 'admin')", mbbh, mbbh);
		DB.update("INSERT INTO T_WORKFLOW_TASK (XH, BWBH, LCBH, CLR, ZT) VALUES (?, ?, 'F', 'admin', '0')", mbbh, mbbh);
		// datas is the business record, where TS is '3'. All three comparisons must hold for
		// record to be hidden.
		element(xh, "record", "hide", null, "return datas.TS == '3' && workflowDefinition.starter == 'admin'"
				+ " && workflowDefinition.currentStepsProcesser == 'admin';", 1, null);
		element(xh, "none", "hide", dataSet("02", "NONE"), null, 1, null);
		element(xh, "noScript", "hide", null, "return false;", 1, null);
		// A QXJXH naming no existing set matches nobody, so unknown is left shown.
		element(xh, "unknown", "hide", "NO-SUCH-SET", null, 1, null);
		Map<String, Object> flags = render(mbbh, false, "dept", "role", "deptRole", "script", "record", "none", "noScript", "unknown",
				"otherDept", "api", "sameSetNo", "sameSetYes");
		// Each hidden element must carry exactly isshow "0"; the id is the assertion message so a
		// failure names it.
		for (String hidden : new String[] { "dept", "role", "deptRole", "script", "record", "api", "sameSetYes" }) {
			assertEquals(map("isshow", "0"), flags.get(hidden), hidden);
		}
		for (String shown : new String[] { "none", "noScript", "unknown", "otherDept", "sameSetNo" }) {
			assertEquals(map(), flags.get(shown), shown);
		}
	}

	@Test
	void buttonsAndOnlyTheMatchingOperationColumnsFollowTheAuthority() throws Exception {
		String list = id(), xh = setting(list, "grid");
		// add is a head button and edit a row action; neither view nor del has a rule.
		element(xh, "add", "hide", "ALLUSER", null, 1, null);
		element(xh, "edit", "readonly", "ALLUSER", null, 1, null);
		String untouched = "[ {\"key\" : \"view\"} ]";
		// Two #CZL operation columns are given, one that lists edit and one that only has view,
		// plus a text column that also lists edit.
		Map<String, Object> config = map("listConfig", map("buttons", Arrays.asList(map("key", "add"), map("key", "del")), "columns", Arrays.asList(
				map("type", "#CZL", "display", map("content", "[{\"key\":\"edit\"},{\"key\":\"view\"}]")),
				map("type", "#CZL", "display", map("content", untouched)), map("type", "text", "display", map("content", "[{\"key\":\"edit\"}]")))));
		Map<String, Object> rendered = (Map<String, Object>) ((Map<?, ?>) call(HOST + "/listrender", map("params", map("XH", list), "config", config))).get("listConfig");
		List<Map<String, Object>> buttons = (List<Map<String, Object>>) rendered.get("buttons");
		// Only the button with a hide rule gains nghide "true"; del gets no key at all.
		assertEquals(Arrays.asList("true", null), Arrays.asList(buttons.get(0).get("nghide"), buttons.get(1).get("nghide")));
		List<Map<String, Object>> columns = (List<Map<String, Object>>) rendered.get("columns");
		// A readonly action inside an operation column gains nghide "" and disabled "true", and
		// its content string is written back compactly.
		assertEquals("[{\"key\":\"edit\",\"nghide\":\"\",\"disabled\":\"true\"},{\"key\":\"view\"}]", ((Map<?, ?>) columns.get(0).get("display")).get("content"));
		// A column with no ruled key comes back as the very same string, spaces included, so it is
		// not rewritten.
		assertEquals(untouched, ((Map<?, ?>) columns.get(1).get("display")).get("content"));
		// Only #CZL columns are searched for actions, so edit in the text column is untouched.
		assertEquals("[{\"key\":\"edit\"}]", ((Map<?, ?>) columns.get(2).get("display")).get("content"));
	}

	@Test
	void dataAuthorityAddsAConditionPerCategory() throws Exception {
		String list = id(), xh = setting(list, "grid");
		// Each row is {column, SJQXLB category, DQSJQXKZ current-user flag or operator, SJQXKZ
		// listed values}. C11 has neither flag nor values.
		Object[][] rows = { { "C1", "YHID", null, "a,b" }, { "C2", "YHID", "1", null }, { "C3", "YHID", "1", "a" },
				{ "C4", "BMBH", null, "01,O'1" }, { "C5", "BMBH", "1", null }, { "C6", "ORGID", null, "9" }, { "C7", "ORGID", "1", "9" },
				{ "C8", "BMJB", "1", null }, { "C9", "BMJB", null, "2,3" }, { "C10", "QT", ">=", "5" }, { "C11", "YHID", null, null } };
		for (Object[] row : rows) {
			DB.update("INSERT INTO T_PACP_AUTHORITYDATAQUERY (XH, PZZBXH, YSID, ZD, SJQXLB, DQSJQXKZ, SJQXKZ, QXJXH, YXJ) VALUES (?, ?, ?, ?, ?, ?, ?, 'ALLUSER', 1)",
					id(), xh, row[0], row[0], row[1], row[2], row[3]);
		}
		Map<Object, List<Object>> conditions = new HashMap<Object, List<Object>>();
		for (Map<String, Object> condition : (List<Map<String, Object>>) call(HOST + "/queryrender", map("XH", list))) {
			conditions.put(condition.get("column"), Arrays.asList(condition.get("operate"), condition.get("value"), condition.get("safeCheck")));
		}
		// Listed values come back pre-quoted with safeCheck false; a single current-user value
		// comes back raw with safeCheck true. C2 gives "=" with admin.
		assertEquals(Arrays.asList("IN", "'a','b'", false), conditions.get("C1"));
		assertEquals(Arrays.asList("=", "admin", true), conditions.get("C2"));
		// The flag and a list together merge into one IN list: listed 'a' plus the current user's
		// admin.
		assertEquals(Arrays.asList("IN", "'a','admin'", false), conditions.get("C3"));
		// Department codes become prefix matches joined by OR on the same column, and the quote in
		// O'1 is doubled to O''1.
		assertEquals(Arrays.asList("LIKE", "'01%'  OR C4 LIKE 'O''1%'", false), conditions.get("C4"));
		assertEquals(Arrays.asList("LIKE", "01", true), conditions.get("C5"));
		assertEquals(Arrays.asList("IN", "'9'", false), conditions.get("C6"));
		// Here the current user's organization adds 100000 after the listed 9.
		assertEquals(Arrays.asList("IN", "'9','100000'", false), conditions.get("C7"));
		assertEquals(Arrays.asList("=", "1", true), conditions.get("C8"));
		assertEquals(Arrays.asList("IN", "'2','3'", false), conditions.get("C9"));
		// For category QT the flag column holds the operator, ">=", and the value column holds 5.
		assertEquals(Arrays.asList(">=", "5", true), conditions.get("C10"));
		// Eleven rows but ten conditions: C11 has neither flag nor values and yields none.
		assertEquals(10, conditions.size());
	}

	@Test
	void theSelectOfAFormJoinsItsChildTables() throws Exception {
		DB.execute("CREATE TABLE IF NOT EXISTS T_HOST_MAIN (XH VARCHAR(64) PRIMARY KEY, MC VARCHAR(100), CJSJ TIMESTAMP)");
		DB.execute("CREATE TABLE IF NOT EXISTS T_HOST_CHILD (XH VARCHAR(64) PRIMARY KEY, ZBXH VARCHAR(64), MC VARCHAR(100))");
		String plain = id(), parent = id();
		// plain has an empty model. parent's model has a child grid stored in T_HOST_CHILD and
		// linked by ZBXH.
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, GTB, SFZXBB, MODELJSON) VALUES (?, ?, 'T_HOST_MAIN', '1', '{}'), (?, ?, 'T_HOST_MAIN', '1', ?)",
				id(), plain, id(), parent, "{\"child\":[{\"id\":\"g\",\"dynatable\":\"T_HOST_CHILD\",\"foreignKey\":\"ZBXH\"}]}");
		// A form with no child tables answers TABLENAME in capitals, and its select lists every
		// column of the main table.
		assertEquals(map("TABLENAME", "T_HOST_MAIN", "selectSql", "XH, MC, CJSJ FROM T_HOST_MAIN", "dataSource", "jdbc/default"),
				call(HOST + "/querysql", map("MBBH", plain)));
		// With a child table, the keys change to tableName and childTables, and columns are
		// qualified by table. repeatCols names MC, the column both tables share. The child is LEFT
		// JOINed on main XH = child foreignKey. CJSJ and the child's XH are not selected.
		assertEquals(map("tableName", "T_HOST_MAIN", "childTables", Arrays.asList("T_HOST_CHILD"), "repeatCols", Arrays.asList("MC"), "dataSource", "jdbc/default",
				"selectSql", "T_HOST_MAIN.XH, T_HOST_MAIN.MC, T_HOST_CHILD.ZBXH, T_HOST_CHILD.MC FROM T_HOST_MAIN T_HOST_MAIN"
						+ " LEFT JOIN T_HOST_CHILD T_HOST_CHILD ON T_HOST_MAIN.XH = T_HOST_CHILD.ZBXH"), call(HOST + "/querysql", map("MBBH", parent)));
	}

	@Test
	void savedRecordsFeedTheFullTextIndex() throws Exception {
		DB.execute("CREATE TABLE IF NOT EXISTS T_HOST_NEWS (XH VARCHAR(64) PRIMARY KEY, BT VARCHAR(100), NR VARCHAR(100))");
		String form = id(), record = id();
		// Three records, one with a NULL title, to see how a missing field fills the title
		// pattern.
		DB.update("INSERT INTO T_HOST_NEWS VALUES (?, '放假', '国庆'), (?, '开会', '周一'), (?, NULL, '无题')", record, id(), id());
		DB.update("INSERT INTO T_PACP_DYNAFORM (BBXH, MBBH, GTB, SFZXBB) VALUES (?, ?, 'T_HOST_NEWS', '1')", id(), form);
		// SUMMARYFIELDS lists BT and NR. TITLEFIELD is a pattern where ${BT} is replaced by the
		// record's BT.
		DB.update("INSERT INTO T_FULLSEARCH_INDEX (XH, RECORDID, SUMMARYFIELDS, TITLEFIELD, SERVICENAME) VALUES (?, ?, 'BT,NR', '通知:${BT}', "
				+ "'DefaultGetSearchDataServiceImpl')", id(), form);
		List<Map<String, Object>> entries = call(HOST + "/searchdata", map("ID", form));
		// searchdata answers one entry per record of the form's table: 3. The NULL title leaves
		// just the pattern's fixed text.
		assertEquals(3, entries.size());
		assertTrue(entries.stream().anyMatch(e -> "通知:".equals(e.get("TITLE"))));
		// recordInfo is a JSON string naming the template and the record that the insert, update
		// and delete notifications refer to.
		Map<String, Object> recordInfo = map("recordInfo", "{\"template_id\":\"" + form + "\",\"record_id\":\"" + record + "\"}");
		assertEquals(0, (Integer) call(HOST + "/formdata/insert", recordInfo));
		Map<String, Object> entry = DB.queryForMap("SELECT * FROM T_SEARCH_INDEXDATA WHERE INDEXTYPE = ?", form);
		// SUMMARY joins BT and NR with no separator. LINKURL opens the form's render view in view
		// mode on this record.
		assertEquals(Arrays.asList(record, "通知:放假", "放假国庆", "/dynamicform/viewresolvercontroller/render/" + form + "?isView=true&recordId=" + record),
				Arrays.asList(entry.get("ID"), entry.get("TITLE"), entry.get("SUMMARY"), entry.get("LINKURL")));
		DB.update("UPDATE T_HOST_NEWS SET BT = '调休' WHERE XH = ?", record);
		call(HOST + "/formdata/update", recordInfo);
		// After the update only the new title is indexed, so the old entry was replaced rather
		// than added to.
		assertEquals(Arrays.asList("通知:调休"), DB.queryForList("SELECT TITLE FROM T_SEARCH_INDEXDATA WHERE INDEXTYPE = ?", String.class, form));
		// entries was fetched before the update, so it still holds the old title.
		assertTrue(entries.stream().anyMatch(e -> "通知:放假".equals(e.get("TITLE"))));
		DB.update("DELETE FROM T_HOST_NEWS WHERE XH = ?", record);
		call(HOST + "/formdata/delete", recordInfo);
		// Deleting the record's notification removes its index entry entirely.
		assertEquals(0, DB.queryForObject("SELECT COUNT(*) FROM T_SEARCH_INDEXDATA WHERE INDEXTYPE = ?", Integer.class, form));
	}
}
