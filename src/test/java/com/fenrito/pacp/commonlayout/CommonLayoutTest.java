/*
 * Exercises the common-layout controller: layout pages are saved, read, listed and deleted, and
 * the pages that open a template, its config and its rendered view are checked. Saves go through
 * the inherited call helper without a token. The page helper prefixes the controller URL and
 * expects JSPs under the layout view folder. The view tests check which request attributes the
 * controller builds from a saved YMPZ, and which from a YMPZ passed in the URL.
 */
package com.fenrito.pacp.commonlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.pacp.WebTest;
import com.fenrito.pacp.commonlayout.exception.CommonLayoutException;

class CommonLayoutTest extends WebTest {
	private static final String URL = "/pacp/commonlayout/controller/commonlayoutcontroller";

	private MockHttpServletRequest page(String url, String view) throws Exception {
		MvcResult result = MVC.perform(get(URL + url).session(session)).andReturn();
		// The double slash is part of the view name the controller forwards to.
		assertEquals("/WEB-INF/views//pacp/commonlayout/" + view + ".jsp", result.getResponse().getForwardedUrl());
		return result.getRequest();
	}

	@Test
	void layoutPagesAreSavedListedReadAndDeleted() throws Exception {
		// A random SSMK keeps the list query to this test's own pages.
		String module = UUID.randomUUID().toString();
		Map<String, Object> saved = call(URL + "/savelayoutpage", map("YMMC", "人员首页", "MBMC", "treeform", "SSMK", module, "YMPZ", "{\"a\":1}"));
		String xh = (String) saved.get("XH");
		assertEquals("操作成功", saved.get("success"));
		// A second page in the same module whose YMMC does not match the filter, so the list total
		// must come out as 1.
		call(URL + "/savelayoutpage", map("YMMC", "部门首页", "MBMC", "treeform", "SSMK", module));
		// The update sends only XH and YMMC. The read below still shows the first YMPZ and SFYX
		// "1", so fields left out of the request keep their values.
		assertEquals(map("success", "操作成功", "XH", xh), call(URL + "/savelayoutpage", map("XH", xh, "YMMC", "人员主页")));

		Map<String, Object> layout = call(URL + "/getlayoutpageinfo", map("XH", xh));
		assertEquals(Arrays.asList("人员主页", "{\"a\":1}", "1"), Arrays.asList(layout.get("YMMC"), layout.get("YMPZ"), layout.get("SFYX")));
		Map<String, Object> page = call(URL + "/querypageInfolist", map("SSMK", module, "YMMC", "人员", "pageNum", 1, "pageSize", 10));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("list");
		assertEquals(1, page.get("total"));
		// CJSJ comes back as text in "yyyy-MM-dd HH:mm:ss" form, not as a timestamp.
		assertTrue(((String) rows.get(0).get("CJSJ")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// The delete reports one removed row, and the page can no longer be read.
		assertEquals(1, ((Map<?, ?>) call(URL + "/delpageInfo", map("XH", xh))).get("count"));
		assertNull(call(URL + "/getlayoutpageinfo", map("XH", xh)));
	}

	@Test
	void pagesOpenTheTemplateAndItsView() throws Exception {
		assertEquals("M1", page("/layoutlistpage?MKXH=M1", "commonlayoutlist").getAttribute("MKXH"));
		assertEquals("tree", page("/pageconfig?XH=1&BJLX=tree", "pageconfig").getAttribute("BJLX"));
		assertEquals("tree", page("/designscriptpage?XH=1&BJLX=tree", "designscript").getAttribute("BJLX"));
		// BJMC is not in the query; the controller sets it from BJLX "tree".
		MockHttpServletRequest template = page("/toconfigpage?XH=1&MKXH=M1&BJLX=tree&MBMC=treeform", "treeform");
		assertEquals(Arrays.asList("1", "M1", "tree", "treeform", "树 表单/列表"), Arrays.asList(template.getAttribute("XH"),
				template.getAttribute("MKXH"), template.getAttribute("BJLX"), template.getAttribute("MBMC"), template.getAttribute("BJMC")));
		// An MBMC holding "../" is refused: perform throws, and the cause is a
		// CommonLayoutException.
		Exception refused = assertThrows(Exception.class, () -> MVC.perform(get(URL + "/toconfigpage?MBMC=a/../b")));
		assertTrue(refused.getCause() instanceof CommonLayoutException);
	}

	@Test
	void viewShowsTheSavedOrThePassedConfiguration() throws Exception {
		String xh = (String) ((Map<?, ?>) call(URL + "/savelayoutpage", map("YMMC", "首页", "MBMC", "treeform", "YMPZ", "{\"rows\":2}"))).get("XH");
		// With an XH, the saved row becomes config, and configJson stays "{}".
		MockHttpServletRequest view = page("/showview?XH=" + xh + "&MKXH=M1&MBMC=treeform&dept=01", "treeformview");
		assertEquals("{\"rows\":2}", ((Map<?, ?>) view.getAttribute("config")).get("YMPZ"));
		assertEquals("{}", view.getAttribute("configJson"));
		// Query parameters the controller does not use, here dept, are gathered into urlParams,
		// whose text form is JSON.
		assertEquals("{\"dept\":\"01\"}", view.getAttribute("urlParams").toString());

		String ympz = "{\"title\":\"人员\"}";
		// YMPZ is URL-encoded because it holds braces and quotes. In preview, the passed YMPZ is
		// used both as the raw configJson and parsed into the config map, and a passed urlParams
		// string is kept as it is.
		view = page("/showview?MKXH=M1&MBMC=treeform&isPreview=true&urlParams=x&YMPZ=" + URLEncoder.encode(ympz, "UTF-8"), "treeformview");
		assertEquals(ympz, view.getAttribute("configJson"));
		assertEquals(map("title", "人员"), view.getAttribute("config"));
		assertEquals("x", view.getAttribute("urlParams"));
	}
}
