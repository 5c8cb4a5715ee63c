/*
 * Runs KiBbsServlet, started from web.xml, with mocked requests and checks the attributes it sets
 * and where it forwards. Functions 10 and 11 post a thread or a follow whose text comes out
 * escaped, with addresses linked. The page parameter selects the threads shown. Functions 1 and 2
 * show one thread or one post, and unknown ids or bad page numbers fall back to the board page.
 */
package TelsaRix.KiBbs;

import static org.junit.Assert.*;
import static org.mockito.Mockito.verify;

import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class KiBbsServletTest {

	WebXmlServlets mServlets = new WebXmlServlets();
	HttpServlet    mServlet;
	KiBbs          mBbs;

	@Before
	public void setUp() throws Exception {
		mServlet = mServlets.start("KiBbsServlet");
		mBbs = (KiBbs)mServlets.mContext.getAttribute("kibbs");
	}
	
	@Test
	public void newThreadIsStoredNormalizedAndShownFirst() throws Exception {
		mBbs.newThread("n", "m", "old", "c", "k");
		// The mail parameter is left out, to show that a missing field is stored as an empty
		// string.
		HttpServletRequest request = mServlets.run(mServlet, "function", "10", "name", "<i>太郎</i>", "subject", "s",
												   "comment", "<b>x</b> http://example.com/", "key", "<k>");
		// The encoding has to be set before any parameter is read, or the Japanese name would not
		// decode as UTF-8.
		verify(request).setCharacterEncoding("UTF-8");
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		// The new thread is first on page 0, ahead of the older one posted directly through mBbs.
		Thread t = (Thread)((Vector)request.getAttribute("threads")).get(0);
		assertEquals("&lt;i&gt;太郎&lt;/i&gt;", t.getName());
		// The comment is escaped first and its address linked afterwards, so the tags are visible
		// text while the link is live markup.
		assertEquals("&lt;b&gt;x&lt;/b&gt; <a href=\"http://example.com/\">http://example.com/</a>", t.getComment());
		assertEquals("", t.getMail());
		// Unlike the fields that are shown, the key is stored as given, without escaping.
		assertEquals("<k>", t.getKey());
	}
	
	@Test
	public void followGoesUnderItsThreadWhichMovesFirst() throws Exception {
		Thread a = mBbs.newThread("n", "m", "a", "c", "k");
		Thread b = mBbs.newThread("n", "m", "b", "c", "k");
		HttpServletRequest request = mServlets.run(mServlet, "function", "11", "threadid", a.getId(), "subject", "re",
												   "comment", "<p>");
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		// Posting a follow to a moves it ahead of b, even though b is newer.
		assertEquals(Arrays.asList(a, b), request.getAttribute("threads"));
		Item follow = mBbs.search((String)a.iterator().next());
		assertEquals("re", follow.getSubject());
		assertEquals("&lt;p&gt;", follow.getComment());
	}
	
	@Test
	public void pageParameterPicksThePage() throws Exception {
		Thread first = mBbs.newThread("n", "m", "first", "c", "k");
		// Eleven threads in all; since page 1 ends up holding only the first one, web.xml's
		// threadsPerPage here is ten.
		for (int i = 0; i < 10; i++) mBbs.newThread("n", "m", "s", "c", "k");
		HttpServletRequest request = mServlets.run(mServlet, "page", "1");
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		assertEquals(Arrays.asList(first), request.getAttribute("threads"));
		// getNumOfPages gives (11 + 10 - 1) / 10 = 2.
		assertEquals(2, request.getAttribute("numOfPages"));
		// With no theme parameter, ThemeSelector falls back to web.xml's defaultTheme.
		assertEquals("default", request.getAttribute("theme"));
	}
	
	@Test
	public void oneThreadById() throws Exception {
		Thread t = mBbs.newThread("n", "m", "s", "c", "k");
		HttpServletRequest request = mServlets.run(mServlet, "function", "1", "id", t.getId());
		assertEquals("/kibbst-m.jsp", mServlets.forwardOf(request));
		assertSame(t, request.getAttribute("thread"));
	}
	
	@Test
	public void onePostById() throws Exception {
		Thread t = mBbs.newThread("n", "m", "s", "c", "k");
		Item follow = mBbs.newItem(t.getId(), "n", "m", "s", "c", "k");
		HttpServletRequest request = mServlets.run(mServlet, "function", "2", "id", follow.getId());
		assertEquals("/kibbsi-m.jsp", mServlets.forwardOf(request));
		assertSame(follow, request.getAttribute("item"));
	}
	
	@Test
	public void unknownIdsAndBadPagesShowTheBoard() throws Exception {
		Thread t = mBbs.newThread("n", "m", "s", "c", "k");
		// Id 99 names neither a thread nor a post, so both functions take their failure page, the
		// board.
		assertEquals("/kibbs.jsp", mServlets.forwardOf(mServlets.run(mServlet, "function", "1", "id", "99")));
		assertEquals("/kibbs.jsp", mServlets.forwardOf(mServlets.run(mServlet, "function", "2", "id", "99")));
		// A page that does not parse still lists the threads of page 0, while page -1 gives an
		// empty list rather than an error.
		HttpServletRequest request = mServlets.run(mServlet, "page", "abc");
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		assertEquals(Arrays.asList(t), request.getAttribute("threads"));
		request = mServlets.run(mServlet, "page", "-1");
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		assertTrue(((Vector)request.getAttribute("threads")).isEmpty());
	}
	
}
