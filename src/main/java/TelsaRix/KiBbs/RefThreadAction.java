/*
 * Looks up a thread by the id request parameter and hands it to the view as the thread attribute,
 * together with page 0 of the board.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class RefThreadAction extends KiBbsAction {

	public RefThreadAction(KiBbs object, ThemeSelector themeSelector) {
		super(object, themeSelector);
		setUri("/kibbst-m.jsp", "/kibbs.jsp");
	}
	
	public int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		int result = 0;
		String id = request.getParameter("id");
		Thread thread = ((KiBbs)mObject).searchThread(id);
		// An unknown id gives -1, yet the null thread is still set.
		if (thread == null) result = -1;
		request.setAttribute("thread", thread);
		setAttributes(request, response, 0);
		return result;
	}
	
}
