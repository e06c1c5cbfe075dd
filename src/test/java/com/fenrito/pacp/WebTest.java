/*
 * Builds the whole application once per JVM, in a static initializer, and gives subclasses
 * MockMvc, a JdbcTemplate and JSON helpers to drive it. The root context from spring-mybatis.xml
 * is started by ContextLoaderListener on a MockServletContext. The MVC context from spring-mvc.xml
 * is then refreshed as its child, so controllers can use root beans. Each test instance gets its
 * own MockHttpSession, which token and call send on every request, so a token or session user set
 * in one call carries into the next calls of the same test.
 */
package com.fenrito.pacp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The application as web.xml joins it: the root context by ContextLoaderListener and the
 * DispatcherServlet's context on top, on an in-memory database (see the surefire settings).
 * Started once for all tests.
 */
public abstract class WebTest {
	protected static final ObjectMapper JSON = new ObjectMapper();
	protected static final WebApplicationContext ROOT;
	protected static final MockMvc MVC;
	protected static final JdbcTemplate DB;

	static {
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter("contextConfigLocation", "classpath:spring-mybatis.xml");
		// contextInitialized creates and refreshes the root context and stores it on the servlet
		// context, where getRequiredWebApplicationContext reads it back; it must run first.
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
		ROOT = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		XmlWebApplicationContext mvcContext = new XmlWebApplicationContext();
		// Parent and servlet context have to be set before refresh, which is where the MVC beans
		// are created.
		mvcContext.setParent(ROOT);
		mvcContext.setServletContext(servletContext);
		mvcContext.setConfigLocation("classpath:spring-mvc.xml");
		mvcContext.refresh();
		MVC = MockMvcBuilders.webAppContextSetup(mvcContext).build();
		// jdbc/default is the data source bean the tests also name in forms' DATASOURCE columns,
		// so DB sees the same database as the controllers.
		DB = new JdbcTemplate(ROOT.getBean("jdbc/default", DataSource.class));
	}

	protected final MockHttpSession session = new MockHttpSession();

	/**
	 * Opens a page and answers the token it put in the session.
	 */
	protected String token(String page) throws Exception {
		// Fails the test unless the page answers 200; the token the page left in the session is
		// then read back.
		MVC.perform(get(page).session(session)).andExpect(status().isOk());
		return (String) session.getAttribute("token");
	}

	/**
	 * Posts a JSON body and answers the JSON answer, or null for an empty one.
	 */
	protected <T> T call(String url, Object body) throws Exception {
		String answer = MVC.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON)
				.content(JSON.writeValueAsString(body))).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString(StandardCharsets.UTF_8);
		// Reading into Object yields Jackson's plain types: objects become maps, arrays lists,
		// small integers Integer and booleans Boolean. That is why tests compare answers with
		// Integer values and with map(). The cast to T is unchecked.
		return answer.isEmpty() ? null : JSON.readValue(answer, JSON.getTypeFactory().constructType(Object.class));
	}

	protected static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments alternate key, value. An odd count fails with an index error, and a repeated
		// key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
