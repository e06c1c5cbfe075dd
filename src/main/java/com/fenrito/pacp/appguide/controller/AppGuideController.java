/*
 * Serves the entry view of this module: its one handler sets a token through the inherited base
 * controller, then returns the main view path for rendering.
 */
package com.fenrito.pacp.appguide.controller;

import com.fenrito.pacp.appguide.exception.AppGuideException;
import com.fenrito.platform.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/pacp/appguide/appguidecontroller")
public class AppGuideController extends BaseController {
	
	@RequestMapping("/main")
    public String main(ModelMap modelMap) throws AppGuideException {
		this.setToken();
		return "/pacp/appguide/main";
    }
	
}
