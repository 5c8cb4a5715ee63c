/*
 * Looks up one post by the id request parameter and exposes it to the view as the item attribute.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class RefFollowAction extends KiBbsAction {

	public RefFollowAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/kibbsi-m.jsp", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		int result = 0;
		String id = request.getParameter("id");
		Item item = ((KiBbs)mObject).search(id);
		// An unknown id still reaches the view, with a null item attribute, and perform returns
		// -1.
		if (item == null) result = -1;
		request.setAttribute("item", item);
		setAttributes(request, response, 0);
		return result;
	}
	
}
