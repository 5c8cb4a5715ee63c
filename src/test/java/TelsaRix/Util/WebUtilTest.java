/*
 * Checks that normalize escapes the four markup characters and turns null into an empty string. It
 * also checks that linkUri, run on normalized text, links both schemes, keeps &amp; inside the
 * link and ends the address at the first non-ASCII character.
 */
package TelsaRix.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class WebUtilTest {

    @Test
    public void normalizeEscapesMarkupAndMissingFieldGivesEmpty() {
        assertEquals("&lt;b&gt;&quot;x&quot; &amp; y&lt;/b&gt;", WebUtil.normalize("<b>\"x\" & y</b>"));
        assertEquals("", WebUtil.normalize(null));
    }

    @Test
    public void linkUriLinksAddressesOfNormalizedText() {
        assertEquals("see <a href=\"http://a.jp/?x=1&amp;y=2\">http://a.jp/?x=1&amp;y=2</a>です "
                     + "<a href=\"https://b.jp/\">https://b.jp/</a> &lt;i&gt;",
                     WebUtil.linkUri(WebUtil.normalize("see http://a.jp/?x=1&y=2です https://b.jp/ <i>")));
    }
}
