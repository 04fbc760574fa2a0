/*
 * Each test starts from a freshly seeded host stub, and post drives a servlet's doPost with
 * Mockito mocks, returning whatever it printed to the response writer.
 */
package com.talrarex.servlet.extension.PZ;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.stub.HostData;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeEach;

/**
 * Wywołanie serwletu tak jak przez kontener, z sesją zalogowanego użytkownika,
 * na danych hosta z src/test/resources/host-seed.json wczytanych od nowa dla każdego testu.
 */
public abstract class ServletTestSupport {

	public static final String DEFAULT_CONFIG = "src/main/webapp/pzmodule/conf/PZModuleConfig.xml";

	/**
	 * Lets a test pass a method reference such as servlet::doPost, or a lambda.
	 */
	public interface Post {
		void doPost(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	public static String config(String name) {
		return "src/test/resources/conf/" + name;
	}

	@BeforeEach
	void seedHost() {
		// Set before reset so that the next HostData.get() reads this file rather than the
		// class-path seed.
		System.setProperty(HostData.SEED_PROPERTY, "src/test/resources/host-seed.json");
		HostData.reset();
	}

	public static String post(Post servlet, String... parameters) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Arguments are name, value pairs: post(s, "id", "7") makes getParameter("id") return "7",
		// and other names return null from the mock.
		for (int i = 0; i < parameters.length; i += 2) {
			when(request.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
		}
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute("username")).thenReturn("jkowalski");
		// Only getSession(false) is stubbed, so getSession() or getSession(true) return null.
		when(request.getSession(false)).thenReturn(session);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter answer = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(answer));
		servlet.doPost(request, response);
		return answer.toString();
	}
}
