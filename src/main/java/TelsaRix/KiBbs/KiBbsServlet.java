package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts the board from its init-params and runs the action named by the function parameter,
 * then forwards to that action's page.
 */
public class KiBbsServlet extends HttpServlet {

	KiBbs       mBbs;
	Hashtable   mActions;
	KiBbsAction mRefPageAction;

	public void init() throws ServletException {
		mBbs = new KiBbs(new MemoryDataStorage(getIntParameter("numOfThreads"), getIntParameter("numOfFollows")),
						 getIntParameter("threadsPerPage"));
		ThemeSelector themeSelector = new ThemeSelector(getInitParameter("defaultTheme"));
		mRefPageAction = new RefPageAction(mBbs, themeSelector);
		mActions = new Hashtable();
		mActions.put("1", new RefThreadAction(mBbs, themeSelector));
		mActions.put("2", new RefFollowAction(mBbs, themeSelector));
		mActions.put("10", new NewThreadAction(mBbs, themeSelector));
		mActions.put("11", new NewFollowAction(mBbs, themeSelector));
		// the admin console works on the same board
		getServletContext().setAttribute("kibbs", mBbs);
	}
	
	int getIntParameter(String name) {
		return Integer.parseInt(getInitParameter(name));
	}
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		// none, 0 or an unknown function shows a page
		KiBbsAction action = (KiBbsAction)mActions.get(String.valueOf(request.getParameter("function")));
		if (action == null) action = mRefPageAction;
		int result = action.perform(request, response);
		request.getRequestDispatcher(action.getUri(result)).forward(request, response);
	}
	
}
