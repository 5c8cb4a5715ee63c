/*
 * Drives both servlets over one shared mocked context: the board servlet's init stores the KiBbs
 * under "kibbs" and the console reads it from there. The tests check three things. A backup
 * downloaded by function 22 and uploaded to function 20 restores the same threads, follows and
 * order. Function 23 deletes a follow, or a thread with its follows. A restore that is not
 * multipart or is too large leaves the board unchanged.
 */
package TelsaRix.KiBbs;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KiBbsAdminConsoleServletTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	
	WebXmlServlets mServlets = new WebXmlServlets();
	HttpServlet    mBoard;
	HttpServlet    mConsole;
	KiBbs          mBbs;

	@Before
	public void setUp() throws Exception {
		// The board must start first, because its init puts the KiBbs into the context that the
		// console and the next line read.
		mBoard = mServlets.start("KiBbsServlet");
		mConsole = mServlets.start("KiBbsAdminConsoleServlet");
		mBbs = (KiBbs)mServlets.mContext.getAttribute("kibbs");
		// KiBbsServlet.restore takes TEMPDIR from the context as the directory where
		// MultipartSplitter writes the upload.
		mServlets.mContext.setAttribute(ServletContext.TEMPDIR, mTemp.getRoot());
	}
	
	/** The backup that function 22 downloads. */
	String backup() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse response = mock(HttpServletResponse.class);
		// The console writes its XML to getOutputStream; this stream copies each byte into out so
		// the whole backup can be decoded as UTF-8.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) { out.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		});
		mConsole.service(mServlets.request("function", "22"), response);
		return out.toString("UTF-8");
	}
	
	/** Posts this body to KiBbsServlet's restore, function 20. */
	HttpServletRequest restore(String contentType, byte[] body) throws Exception {
		HttpServletRequest request = mServlets.request("function", "20");
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		when(request.getContentType()).thenReturn(contentType);
		// The content length is the body size, which restore compares with maxUploadSize before it
		// reads any input.
		when(request.getContentLength()).thenReturn(body.length);
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener listener) { }
		});
		mBoard.service(request, mock(HttpServletResponse.class));
		return request;
	}
	
	@Test
	public void backupRestoredIntoNewBoardGivesSameThreadsFollowsAndOrder() throws Exception {
		Thread a = mBbs.newThread("太郎", "t@x.jp", "最初", "&lt;b&gt; <a href=\"http://x.jp/\">http://x.jp/</a>", "k");
		Thread b = mBbs.newThread("n", "m", "b", "c", null);
		mBbs.newItem(b.getId(), "n", "m", "re b", "c", "k");
		mBbs.newItem(a.getId(), "花子", "m", "返信1", "c1", "k");
		mBbs.newItem(a.getId(), "n", "m", "re a2", "c2", "k");
		String saved = backup();
		assertTrue(saved.indexOf("返信1") > 0);
		
		// A new harness and a second setUp give an empty board in a new context, so what follows
		// shows that the restore alone rebuilt it.
		mServlets = new WebXmlServlets();
		setUp();
		// The saved XML goes in as the part named file, which is the field restore looks up.
		HttpServletRequest request = restore("multipart/form-data; boundary=XyZ",
			("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"kibbs.xml\"\r\n"
			 + "Content-Type: text/xml\r\n\r\n" + saved + "\r\n--XyZ--\r\n").getBytes("UTF-8"));
		// A successful unserialize makes result 0, so the request goes to RestoreAction's success
		// page.
		assertEquals("/KiBbsAdminConsoleServlet?function=21", mServlets.forwardOf(request));
		assertEquals(2, mBbs.getPage(0).size());
		// restored items get fresh dates
		assertEquals(saved.replaceAll("<date>.*</date>", ""), backup().replaceAll("<date>.*</date>", ""));
	}
	
	@Test
	public void deleteRemovesAFollowThenAThreadWithItsFollows() throws Exception {
		Thread a = mBbs.newThread("n", "m", "a", "c", "k");
		Item f1 = mBbs.newItem(a.getId(), "n", "m", "f1", "c", "k");
		Item f2 = mBbs.newItem(a.getId(), "n", "m", "f2", "c", "k");
		Thread b = mBbs.newThread("n", "m", "b", "c", "k");
		HttpServletRequest request = mServlets.run(mConsole, "function", "23", "id", f1.getId());
		assertEquals("/kibbsadmin.jsp", mServlets.forwardOf(request));
		assertNull(mBbs.search(f1.getId()));
		// After f1 is deleted, the thread's follow ids begin with f2, and the length check shows
		// f2 is the only one left.
		assertEquals(f2.getId(), a.iterator().next());
		assertEquals(1, a.getLength());
		mServlets.run(mConsole, "function", "23", "id", a.getId());
		assertNull(mBbs.search(a.getId()));
		assertNull(mBbs.search(f2.getId()));
		// Deleting the thread also removed f2, leaving b alone on the first page.
		assertEquals(Arrays.asList(b), mBbs.getPage(0));
	}
	
	@Test
	public void restoreThatIsNoUploadOrTooLargeChangesNothing() throws Exception {
		Thread a = mBbs.newThread("n", "m", "a", "c", "k");
		HttpServletRequest request = restore("application/x-www-form-urlencoded", "x=1".getBytes());
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		// The oversized case comes second, so request now refers to it in the verify below.
		request = restore("multipart/form-data; boundary=XyZ", new byte[10485761]);
		assertEquals("/kibbs.jsp", mServlets.forwardOf(request));
		// Shows the size check throws before the body is read: restore never reaches
		// MultipartSplitter for an oversized upload.
		verify(request, never()).getInputStream();
		assertEquals(Arrays.asList(a), mBbs.getPage(0));
	}
	
}
