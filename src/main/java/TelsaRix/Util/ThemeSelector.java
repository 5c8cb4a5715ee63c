package TelsaRix.Util;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks the theme, the stylesheet that the pages are drawn with.
 */
public class ThemeSelector {

    String mDefaultTheme;

    public ThemeSelector(String defaultTheme) {
        mDefaultTheme = defaultTheme;
    }

    /**
     * The request's theme parameter when given, else the default.
     */
    public String getTheme(HttpServletRequest request) {
        String theme = request.getParameter("theme");
        // An empty parameter counts as missing.
        if (theme == null || theme.length() == 0) theme = mDefaultTheme;
        // Escaped because the theme goes into the page; a null default comes out as "".
        return WebUtil.normalize(theme);
    }
}
