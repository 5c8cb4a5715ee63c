/*
 * Builds servlets as web.xml declares them, each with a mocked ServletConfig over one mocked
 * ServletContext whose attributes live in a HashMap. Servlets started from one harness therefore
 * share context attributes. Requests are mocks too: parameters are stubbed, attributes are kept in
 * a map of their own, and one mock dispatcher is returned for every path, so forwardOf can read
 * back where service forwarded.
 */
package TelsaRix.KiBbs;

import static org.mockito.Mockito.*;

import TelsaRix.Util.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.w3c.dom.Element;

/**
 * The servlets as web.xml sets them up, over a mocked servlet API with one shared context.
 */
class WebXmlServlets {

	ServletContext mContext = mock(ServletContext.class);

	WebXmlServlets() {
		HashMap attributes = new HashMap();
		// Routing setAttribute and getAttribute through the map makes the context keep values like
		// a real one; a bare mock would drop them and return null.
		doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(mContext).setAttribute(anyString(), any());
		when(mContext.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
	}
	
	/** Creates and inits the servlet of that name with its init-params in web.xml. */
	HttpServlet start(String name) throws Exception {
		XmlUtil xml = new XmlUtil();
		// The path is relative, so the tests must run with the project root as the working
		// directory.
		Iterator i = xml.getElements(xml.load(new File("src/main/webapp/WEB-INF/web.xml")).getDocumentElement(), "servlet").iterator();
		while (i.hasNext()) {
			Element servlet = (Element)i.next();
			if (!value(xml, servlet, "servlet-name").equals(name)) continue;
			ServletConfig config = mock(ServletConfig.class);
			when(config.getServletContext()).thenReturn(mContext);
			Iterator j = xml.getElements(servlet, "init-param").iterator();
			while (j.hasNext()) {
				Element param = (Element)j.next();
				// Parameters absent from web.xml stay unstubbed, and the mock returns null for
				// them.
				when(config.getInitParameter(value(xml, param, "param-name"))).thenReturn(value(xml, param, "param-value"));
			}
			HttpServlet ret = (HttpServlet)Class.forName(value(xml, servlet, "servlet-class")).newInstance();
			// init(config) keeps the config before calling init(), which is how the servlet's
			// getInitParameter and getServletContext reach these mocks.
			ret.init(config);
			return ret;
		}
		// Reached only when no servlet element carries that name.
		throw new IllegalArgumentException(name);
	}
	
	String value(XmlUtil xml, Element element, String name) {
		// Takes the first child of that name; if there is none, get(0) throws.
		return xml.getElementValue((Element)xml.getElements(element, name).get(0));
	}
	
	/** A request with these name, value pairs as parameters. */
	HttpServletRequest request(String... params) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Params are read as name, value pairs, so an odd count throws on params[i + 1].
		for (int i = 0; i < params.length; i += 2) when(request.getParameter(params[i])).thenReturn(params[i + 1]);
		HashMap attributes = new HashMap();
		doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(request).setAttribute(anyString(), any());
		when(request.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
		when(request.getRequestDispatcher(anyString())).thenReturn(mock(RequestDispatcher.class));
		return request;
	}
	
	/** Runs a request with these parameters through the servlet. */
	HttpServletRequest run(HttpServlet servlet, String... params) throws Exception {
		HttpServletRequest request = request(params);
		servlet.service(request, mock(HttpServletResponse.class));
		return request;
	}
	
	/** The path that the request was forwarded to. */
	String forwardOf(HttpServletRequest request) throws Exception {
		ArgumentCaptor path = ArgumentCaptor.forClass(String.class);
		// verify expects exactly one getRequestDispatcher call, so it fails if service dispatched
		// zero times or several times.
		verify(request).getRequestDispatcher((String)path.capture());
		// The stub returns the same dispatcher mock for every path, so this call finds the mock
		// service used and checks that forward ran with this request.
		verify(request.getRequestDispatcher((String)path.getValue())).forward(eq(request), any());
		return (String)path.getValue();
	}
	
}
