/*
 * Shows the page of threads whose number arrives in the page request parameter.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class RefPageAction extends KiBbsAction {

	public RefPageAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/kibbs.jsp", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		int result = 0;
		int page;
		try {
			page = Integer.parseInt(request.getParameter("page"));
		} catch (Exception e) {
			page = 0;
		}
		setAttributes(request, response, page);
		return result;
	}
	
}
