package TelsaRix.KiBbs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin console over the board that KiBbsServlet put into the ServletContext: function 22
 * downloads the board as XML, 23 deletes the post with the id parameter, and any other shows the
 * console.
 */
public class KiBbsAdminConsoleServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		// Put there by KiBbsServlet.init, so that servlet must be started before this one serves.
		KiBbs bbs = (KiBbs)getServletContext().getAttribute("kibbs");
		// String.valueOf turns a missing parameter into "null", which matches no function and
		// shows the console.
		String function = String.valueOf(request.getParameter("function"));
		if (function.equals("22")) {
			response.setContentType("application/xml");
			response.setHeader("Content-Disposition", "attachment; filename=kibbs.xml");
			// Returns without forwarding: the XML is the whole response.
			new XmlSerializer().serialize(response.getOutputStream(), bbs);
			return;
		}
		// An id that finds no post deletes nothing; the console is shown either way.
		if (function.equals("23")) bbs.delete(request.getParameter("id"));
		request.getRequestDispatcher("/kibbsadmin.jsp").forward(request, response);
	}
	
}
