/*
 * Does no restoring itself: perform only prepares page 0 and returns 0, and setUri points its
 * first target at the admin console servlet rather than a JSP page.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class RestoreAction extends KiBbsAction {

	public RestoreAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/KiBbsAdminConsoleServlet?function=21", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		setAttributes(request, response, 0);
		return 0;
	}
	
}
