package TelsaRix.Util;

/**
 * Turns form fields into text that is safe to show in HTML.
 */
public class WebUtil {

    /**
     * Escapes & < > " ; a missing field gives "".
     */
    public static String normalize(String str) {
        if (str == null) return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only these four characters change; every other one is copied as it is.
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            default:  buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Makes links of the http:// and https:// addresses of normalized text.
     */
    public static String linkUri(String str) {
        return str.replaceAll("https?://[-\\w.~:/?#@!$&'()*+,;=%]+", "<a href=\"$0\">$0</a>");
    }
}
