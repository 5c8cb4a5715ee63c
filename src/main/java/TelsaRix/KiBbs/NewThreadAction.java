/*
 * Handles a new-thread post by passing the form fields to KiBbs.newThread and then preparing page
 * 0 of the board.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;
import TelsaRix.Util.WebUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class NewThreadAction extends KiBbsAction {

	public NewThreadAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/kibbs.jsp", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		int result = 0;
		String name    = WebUtil.normalize(request.getParameter("name"));
		String mail    = WebUtil.normalize(request.getParameter("mail"));
		String subject = WebUtil.normalize(request.getParameter("subject"));
		// The comment is normalized before linkUri runs, and only the key skips normalizing.
		String comment = WebUtil.linkUri(WebUtil.normalize(request.getParameter("comment")));
		String key     = request.getParameter("key");

		((KiBbs)mObject).newThread(name, mail, subject, comment, key);
		// Page 0 is passed, so the list shown after posting starts at the first page.
		setAttributes(request, response, 0);
		return result;
	}
	
}
