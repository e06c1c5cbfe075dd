/*
 * Covers how dynamic search creates forms and queries for a module, and how full-text index
 * settings are kept for such a form. createForm makes a backing table if it is missing, registers
 * a form over it and finds its MBBH by SSMK, so each test passes a fresh random module. The index
 * tests then read that table's column metadata and save, update and read back the index settings
 * tied to the form's MBBH.
 */
package com.fenrito.pacp.fullsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.pacp.WebTest;
import com.fenrito.pacp.fullsearch.service.IFullSearchService;

class SearchSettingsTest extends WebTest {
	private static final String SEARCH = "/pacp/dynamicsearch/controller/dynamicsearchcontroller";
	private static final String FULL = "/pacp/fullsearch/controller/fullsearchcontroller";

	/**
	 * This helper sends no session, unlike the page helpers of the other controller tests.
	 */
	private MockHttpServletRequest page(String url, String view) throws Exception {
		MvcResult result = MVC.perform(get(url)).andReturn();
		assertEquals("/WEB-INF/views/" + view + ".jsp", result.getResponse().getForwardedUrl());
		return result.getRequest();
	}

	/**
	 * IF NOT EXISTS lets every test reuse one table with the three columns XH, BT and NR.
	 */
	private String createForm(String module) throws Exception {
		DB.execute("CREATE TABLE IF NOT EXISTS T_TEST_NOTICE (XH VARCHAR(64) PRIMARY KEY, BT VARCHAR(100), NR VARCHAR(1000))");
		call(SEARCH + "/adddynamicform", map("TYPE", "dtbd", "MBMC", "通知", "GTB", "T_TEST_NOTICE", "SSMK", module,
				"MODELJSON", "{\"templateTable\":\"T_TEST_NOTICE\"}"));
		// queryForObject needs exactly one row, so the module must be unique to this call.
		return DB.queryForObject("SELECT MBBH FROM T_PACP_DYNAFORM WHERE SSMK = ?", String.class, module);
	}

	@Test
	void aDynamicFormOrQueryIsCreatedForAModule() throws Exception {
		// The two path segments come back as the xh and yymc attributes.
		MockHttpServletRequest page = page(SEARCH + "/addpage/M1/rs", "/pacp/dynamicsearch/adddynamicform");
		assertEquals(Arrays.asList("M1", "rs"), Arrays.asList(page.getAttribute("xh"), page.getAttribute("yymc")));
		String module = UUID.randomUUID().toString();
		String mbbh = createForm(module);
		Map<String, Object> form = DB.queryForMap("SELECT * FROM T_PACP_DYNAFORM WHERE MBBH = ?", mbbh);
		// BBH comes back as the integer 1, while the two flags are the strings "1".
		assertEquals(Arrays.asList("通知", "T_TEST_NOTICE", 1, "1", "1"), Arrays.asList(form.get("MBMC"), form.get("GTB"), form.get("BBH"),
				form.get("SFZSBB"), form.get("SFZXBB")));
		// BBXH is generated by the save as a 32-character key.
		assertEquals(32, ((String) form.get("BBXH")).length());

		// TYPE dtcx writes a T_PACP_DYNAQUERY row with SFYX "1".
		assertEquals(1, ((Map<?, ?>) call(SEARCH + "/adddynamicform", map("TYPE", "dtcx", "MC", "通知列表", "SSMK", module))).get("count"));
		assertEquals("1", DB.queryForObject("SELECT SFYX FROM T_PACP_DYNAQUERY WHERE SSMK = ?", String.class, module));
		// An unknown TYPE still reports a count of 1 but adds no form row, so the module keeps
		// exactly one form.
		assertEquals(1, ((Map<?, ?>) call(SEARCH + "/adddynamicform", map("TYPE", "other", "SSMK", module))).get("count"));
		assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM T_PACP_DYNAFORM WHERE SSMK = ?", Integer.class, module));
	}

	@Test
	void theFormsColumnsAreNamedWithItsTable() throws Exception {
		String mbbh = createForm(UUID.randomUUID().toString());
		assertEquals(mbbh, page(FULL + "/searchconfigindexs/" + mbbh + "/app", "/pacp/fullsearch/fullsearchindexfields").getAttribute("recordid"));
		// The list follows the table's column order XH, BT, NR. The controller adds FIELDNAME and
		// FIELDTYPE copies, which the service result below does not have.
		List<Map<String, Object>> columns = call(FULL + "/getallcolumnfields/" + mbbh, null);
		assertEquals(map("TABLE_NAME", "T_TEST_NOTICE", "COLUMN_NAME", "BT", "DATA_TYPE", "CHARACTER VARYING", "FIELDNAME", "BT",
				"FIELDTYPE", "CHARACTER VARYING"), columns.get(1));
		assertEquals(3, columns.size());
		List<Map<String, Object>> fields = ROOT.getBean(IFullSearchService.class).getAllColumnFields(mbbh);
		assertEquals(map("TABLE_NAME", "T_TEST_NOTICE", "COLUMN_NAME", "NR", "DATA_TYPE", "CHARACTER VARYING"), fields.get(2));
	}

	@Test
	void indexSettingsKeepTheCheckedFieldsAndAreChangedByXh() throws Exception {
		String mbbh = createForm(UUID.randomUUID().toString());
		// With no fields the save writes nothing and reports 0.
		assertEquals(0, ((Map<?, ?>) call(FULL + "/savefullsearchindex", map("sylx", mbbh, "fields", Arrays.asList()))).get("count"));
		// isChecked is accepted both as the string "true" and as the boolean true. "false" drops
		// the field, so the saved SUMMARYFIELDS is "BT,XH", joined in list order.
		List<Map<String, Object>> fields = Arrays.asList(map("COLUMN_NAME", "BT", "isChecked", "true"), map("COLUMN_NAME", "NR", "isChecked", "false"),
				map("COLUMN_NAME", "XH", "isChecked", true));
		call(FULL + "/savefullsearchindex", map("sylx", mbbh, "sylxmc", "通知", "title", "${BT}", "serviceName", "DefaultGetSearchDataServiceImpl",
				"fields", fields));
		Map<String, Object> index = call(FULL + "/getfullsearchindex", map("RECORDID", mbbh));
		// SFFJ, SYHM, ORGID and SJLY are not in the request, so the save fills them.
		assertEquals(Arrays.asList("BT,XH", "${BT}", "DefaultGetSearchDataServiceImpl", 0, "core0", "100000", "SERVICE"),
				Arrays.asList(index.get("SUMMARYFIELDS"), index.get("TITLEFIELD"), index.get("SERVICENAME"), index.get("SFFJ"),
						index.get("SYHM"), index.get("ORGID"), index.get("SJLY")));

		// Passing xh updates the same row instead of adding one: SYHM is kept, the summary fields
		// and title are replaced, and the row count stays at 1.
		call(FULL + "/savefullsearchindex", map("xh", index.get("XH"), "sylx", mbbh, "title", "${NR}", "fields",
				Arrays.asList(map("COLUMN_NAME", "NR", "isChecked", "true"))));
		index = call(FULL + "/getfullsearchindex", map("RECORDID", mbbh));
		assertEquals(Arrays.asList("NR", "${NR}", "core0"), Arrays.asList(index.get("SUMMARYFIELDS"), index.get("TITLEFIELD"), index.get("SYHM")));
		assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM T_FULLSEARCH_INDEX WHERE RECORDID = ?", Integer.class, mbbh));

		// When every field is unchecked, SUMMARYFIELDS is saved as an empty string, not null.
		call(FULL + "/savefullsearchindex", map("xh", index.get("XH"), "sylx", mbbh, "fields", Arrays.asList(map("COLUMN_NAME", "NR", "isChecked", "false"))));
		assertEquals("", ((Map<?, ?>) call(FULL + "/getfullsearchindex", map("RECORDID", mbbh))).get("SUMMARYFIELDS"));
	}
}
