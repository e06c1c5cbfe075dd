/*
 * Serves the page and the JSON endpoint for adding dynamic forms or queries: addPage returns a
 * view with the two path segments as model attributes, and addDynamicForm hands the posted map to
 * the service and wraps the returned count with the inherited getResultMap.
 */
package com.fenrito.pacp.dynamicsearch.controller;

import com.fenrito.pacp.dynamicsearch.service.IDynamicSearchService;
import com.fenrito.platform.common.base.BaseController;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/pacp/dynamicsearch/controller/dynamicsearchcontroller")
public class DynamicSearchController extends BaseController {

	@Autowired
	private IDynamicSearchService dynamicSearchService;

	@RequestMapping("/addpage/{xh}/{yymc}")
	public String addPage(Model model, @PathVariable String xh, @PathVariable String yymc) {
		model.addAttribute("xh", xh);
		model.addAttribute("yymc", yymc);
		return "/pacp/dynamicsearch/adddynamicform";
	}

	@RequestMapping("/adddynamicform")
	@ResponseBody
	public Map<String, Object> addDynamicForm(@RequestBody Map<String, Object> param) {
		// The body map is passed on as it is, so its TYPE entry decides in the service whether a
		// form, a query or nothing is inserted.
		return this.getResultMap(dynamicSearchService.addDynamicForm(param));
	}

}
