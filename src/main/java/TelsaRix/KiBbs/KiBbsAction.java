package TelsaRix.KiBbs;

import TelsaRix.Util.ThemeSelector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One job of the board; perform returns 0 to go on to the success page, -1 to the failure page.
 */
abstract class KiBbsAction {

	/**
	 * Held as Object; setAttributes casts it back to KiBbs.
	 */
	Object        mObject;
	ThemeSelector mThemeSelector;
	String        mSuccessUri;
	String        mFailureUri;

	public KiBbsAction(KiBbs object, ThemeSelector themeSelector) {
		mObject        = object;
		mThemeSelector = themeSelector;
	}
	
	public void setUri(String successUri, String failureUri) {
		mSuccessUri = successUri;
		mFailureUri = failureUri;
	}
	
	/**
	 * Any result other than 0 goes to the failure page.
	 */
	public String getUri(int result) {
		return result == 0 ? mSuccessUri : mFailureUri;
	}
	
	public abstract int perform(HttpServletRequest request, HttpServletResponse response) throws ServletException;
	
	/**
	 * Puts on the request what the pages draw.
	 */
	public void setAttributes(HttpServletRequest request, HttpServletResponse response, int page) {
		KiBbs bbs = (KiBbs)mObject;
		request.setAttribute("bbs", bbs);
		// A page out of range gives an empty list here, not an error.
		request.setAttribute("threads", bbs.getPage(page));
		request.setAttribute("page", page);
		request.setAttribute("numOfPages", bbs.getNumOfPages());
		// ThemeSelector returns the theme already escaped for HTML.
		request.setAttribute("theme", mThemeSelector.getTheme(request));
	}
	
}
