/*
 * Saves, exports and deletes a module through its controller, then writes the exported bytes into
 * a module folder on the test class path and calls the import listener directly. The first call
 * brings the module back and records one version row. A second call with the same file changes
 * nothing. A file without a version in its name makes the call throw and records no row.
 */
package com.fenrito.pacp.moduleImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenrito.pacp.WebTest;
import com.fenrito.pacp.moduleImport.exception.ModuleImportManageException;
import com.fenrito.pacp.moduleImport.listener.ModuleImportInitManageListener;

class ModuleImportTest extends WebTest {

	@Test
	void aModuleFileIsImportedOncePerVersionAndABadNameStopsTheImport() throws Exception {
		// The scheduled run, 5 s after the start, is over before files are put in place.
		Thread.sleep(Math.max(0, ROOT.getStartupDate() + 6000 - System.currentTimeMillis()));
		String url = "/pacp/appmodule/controller/appmodulecontroller";
		Map<String, Object> module = call(url + "/saveappmodule", map("XH", "", "MKMC", "考勤", "SSFZ", "01"));
		Object xh = module.get("XH");
		byte[] file = MVC.perform(get(url + "/exports").param("XH", xh.toString())).andReturn().getResponse().getContentAsByteArray();
		// The module is deleted so that only the import can bring back the row read below.
		call(url + "/deleteAppModule", map("XH", xh));

		File folder = new File(new File(ModuleImportTest.class.getResource("/").toURI()), "module");
		folder.mkdirs();
		File good = new File(folder, "v1_kaoqin.rar"), bad = new File(folder, "kaoqin.rar");
		ModuleImportInitManageListener listener = ROOT.getBean(ModuleImportInitManageListener.class);
		try {
			Files.write(good.toPath(), file);
			listener.onApplicationEvent();
			assertEquals("考勤", DB.queryForObject("SELECT MKMC FROM T_PACP_APPMODULE WHERE XH = ?", String.class, xh));
			// The row for v1_kaoqin.rar has version 1 and the file name without its extension.
			assertEquals(Arrays.asList(map("XTLX", "module_1", "BBH", 1, "MC", "v1_kaoqin", "JBZXJG", 1)),
					DB.queryForList("SELECT XTLX, BBH, MC, JBZXJG FROM T_SYS_DBVERSION"));

			// The name is changed by hand, so a second import of the file would show up as the
			// exported name coming back.
			DB.update("UPDATE T_PACP_APPMODULE SET MKMC = '考勤管理' WHERE XH = ?", xh);
			listener.onApplicationEvent();
			assertEquals("考勤管理", DB.queryForObject("SELECT MKMC FROM T_PACP_APPMODULE WHERE XH = ?", String.class, xh));
			assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM T_SYS_DBVERSION", Integer.class));

			// The good file stays in the folder next to this one.
			Files.write(bad.toPath(), file);
			assertThrows(ModuleImportManageException.class, listener::onApplicationEvent);
			assertEquals(1, DB.queryForObject("SELECT COUNT(*) FROM T_SYS_DBVERSION", Integer.class));
		} finally {
			// Both files are removed even when an assertion fails, so later runs do not find them.
			good.delete();
			bad.delete();
		}
	}
}
