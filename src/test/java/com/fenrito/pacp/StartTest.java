/*
 * Checks that the app guide main page forwards to its JSP and hands the view the same token it
 * stored in the session.
 */
package com.fenrito.pacp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

class StartTest extends WebTest {

	@Test
	void appGuidePageHandsItsToken() throws Exception {
		MvcResult page = MVC.perform(get("/pacp/appguide/appguidecontroller/main").session(session)).andReturn();
		assertEquals("/WEB-INF/views//pacp/appguide/main.jsp", page.getResponse().getForwardedUrl());
		assertNotNull(session.getAttribute("token"));
		assertEquals(session.getAttribute("token"), page.getRequest().getAttribute("token"));
	}
}
