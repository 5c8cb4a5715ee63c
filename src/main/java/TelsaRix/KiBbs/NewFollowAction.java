/*
 * Handles a follow-up post by reading the form fields and handing them to KiBbs.newItem under the
 * request's threadid, then preparing page 0 for display.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;
import TelsaRix.Util.WebUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class NewFollowAction extends KiBbsAction {

	public NewFollowAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/kibbs.jsp", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		int result = 0;
		String name    = WebUtil.normalize(request.getParameter("name"));
		String mail    = WebUtil.normalize(request.getParameter("mail"));
		String subject = WebUtil.normalize(request.getParameter("subject"));
		String comment = WebUtil.linkUri(WebUtil.normalize(request.getParameter("comment")));
		// Only the key is passed on exactly as sent; the other fields go through
		// WebUtil.normalize, and the comment also goes through WebUtil.linkUri.
		String key     = request.getParameter("key");

		((KiBbs)mObject).newItem(request.getParameter("threadid"), name, mail, subject, comment, key);
		setAttributes(request, response, 0);
		return result;
	}
	
}
