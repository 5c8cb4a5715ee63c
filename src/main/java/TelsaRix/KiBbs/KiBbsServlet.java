package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;
import TelsaRix.Util.Upload.FileUploadNotSupportException;
import TelsaRix.Util.Upload.FileUploadSizeOverException;
import TelsaRix.Util.Upload.MultipartSplitter;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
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
	KiBbsAction mRestoreAction;
	int         mMaxUploadSize;

	public void init() throws ServletException {
		// Each of these init-params must be a decimal integer, or init fails.
		mBbs = new KiBbs(new MemoryDataStorage(getIntParameter("numOfThreads"), getIntParameter("numOfFollows")),
						 getIntParameter("threadsPerPage"));
		ThemeSelector themeSelector = new ThemeSelector(getInitParameter("defaultTheme"));
		// Kept apart from the table: it is the fallback when no action matches.
		mRefPageAction = new RefPageAction(mBbs, themeSelector);
		mActions = new Hashtable();
		mActions.put("1", new RefThreadAction(mBbs, themeSelector));
		mActions.put("2", new RefFollowAction(mBbs, themeSelector));
		mActions.put("10", new NewThreadAction(mBbs, themeSelector));
		mActions.put("11", new NewFollowAction(mBbs, themeSelector));
		// Kept in its own field so service can recognize it by identity.
		mRestoreAction = new RestoreAction(mBbs, themeSelector);
		mActions.put("20", mRestoreAction);
		mMaxUploadSize = getIntParameter("maxUploadSize");
		// the admin console works on the same board
		getServletContext().setAttribute("kibbs", mBbs);
	}
	
	int getIntParameter(String name) {
		// A missing init-param gives null, and parseInt then throws NumberFormatException.
		return Integer.parseInt(getInitParameter(name));
	}
	
	/**
	 * Reads an uploaded backup, the file field, into the board; -1 when the request is no
	 * multipart upload, is over the upload limit, or holds no file or one that does not read.
	 */
	int restore(HttpServletRequest request) throws IOException {
		try {
			// Checked before the input stream is touched, so a body over the limit is never read.
			if (request.getContentLength() > mMaxUploadSize) {
				throw new FileUploadSizeOverException(request.getContentLength());
			}
			// The container's temporary directory; the splitter writes uploaded files there.
			File dir = (File)getServletContext().getAttribute(ServletContext.TEMPDIR);
			// String.valueOf hands the splitter the text "null" rather than null when the request
			// has no content type.
			MultipartSplitter splitter = new MultipartSplitter(String.valueOf(request.getContentType()),
															   request.getInputStream(), dir.getPath(), ".xml");
			String path = splitter.get("file");
			if (path == null) return -1;
			// 0 sends the request to RestoreAction's success page, -1 to its failure page.
			return new XmlSerializer().unserialize(new File(path), mBbs) ? 0 : -1;
		} catch (FileUploadNotSupportException e) {
			return -1;
		} catch (FileUploadSizeOverException e) {
			log("upload of " + e.getSize() + " bytes is over maxUploadSize");
			return -1;
		}
	}
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		// none, 0 or an unknown function shows a page
		KiBbsAction action = (KiBbsAction)mActions.get(String.valueOf(request.getParameter("function")));
		if (action == null) action = mRefPageAction;
		// perform runs for every action, restore included, before its result can be replaced.
		int result = action.perform(request, response);
		// RestoreAction does no work of its own: the restore decides where it goes on to
		if (action == mRestoreAction) result = restore(request);
		request.getRequestDispatcher(action.getUri(result)).forward(request, response);
	}
	
}
