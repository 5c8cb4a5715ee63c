/*
 * Tests KiBbs over a MemoryDataStorage. Threads are ordered by their last update. Storage sized
 * for two threads drops the least recently updated one, with its follows, when a third is posted.
 * Pages cut the threads by threadsPerPage.
 */
package TelsaRix.KiBbs;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class KiBbsTest {

	@Test
	public void followMovesItsThreadToFrontAndFullStorageDropsLeastRecentlyUpdated() {
		KiBbs bbs = new KiBbs(new MemoryDataStorage(2, 10), 10);
		Thread a = bbs.newThread("n", "m", "a", "c", "k");
		Thread b = bbs.newThread("n", "m", "b", "c", "k");
		assertEquals(Arrays.asList(b, a), bbs.getPage(0));
		Item fb = bbs.newItem(b.getId(), "n", "m", "fb", "c", "k");
		Item f = bbs.newItem(a.getId(), "n", "m", "f", "c", "k");
		assertEquals(Arrays.asList(a, b), bbs.getPage(0));
		assertEquals(a.getId(), f.getParent());
		assertEquals(f.getId(), a.iterator().next());
		// Storage holds two threads, so c pushes out b, now the least recently updated, together
		// with its follow fb.
		Thread c = bbs.newThread("n", "m", "c", "c", "k");
		assertEquals(Arrays.asList(c, a), bbs.getPage(0));
		assertNull(bbs.search(b.getId()));
		assertNull(bbs.search(fb.getId()));
		// a follow to an unknown thread is still stored
		Item lost = bbs.newItem("999", "n", "m", "s", "c", "k");
		assertSame(lost, bbs.search(lost.getId()));
		assertEquals(Arrays.asList(c, a), bbs.getPage(0));
	}
	
	@Test
	public void pagesHoldThreadsPerPageInOrder() {
		KiBbs bbs = new KiBbs(new MemoryDataStorage(10, 10), 2);
		assertEquals(0, bbs.getNumOfPages());
		Thread[] t = new Thread[5];
		for (int i = 0; i < 5; i++) t[i] = bbs.newThread("n", "m", "s" + i, "c", "k");
		// Five threads at two per page: (5 + 2 - 1) / 2 = 3 pages, the last holding only the
		// oldest thread t[0].
		assertEquals(3, bbs.getNumOfPages());
		assertEquals(Arrays.asList(t[4], t[3]), bbs.getPage(0));
		assertEquals(Arrays.asList(t[0]), bbs.getPage(2));
		assertTrue(bbs.getPage(3).isEmpty());
	}
	
}
