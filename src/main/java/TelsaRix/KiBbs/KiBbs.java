package TelsaRix.KiBbs;

import java.util.Vector;

/**
 * The board: posts threads and follows into a DataStorage and cuts the threads into pages.
 */
public class KiBbs {

	DataStorage mStorage;
	int         mThreadsPerPage;
	/**
	 * Threads and follows draw from this one counter, so no two posts of a board share an id; the
	 * first post gets "1".
	 */
	int         mLastId;

	public KiBbs(DataStorage storage, int threadsPerPage) {
		mStorage        = storage;
		mThreadsPerPage = threadsPerPage;
	}
	
	/**
	 * Synchronized so that two posts never take the same id from the counter.
	 */
	public synchronized Thread newThread(String name, String mail, String subject, String comment, String key) {
		Thread t = new Thread(String.valueOf(++mLastId), name, mail, subject, comment);
		t.setKey(key);
		mStorage.write(t);
		return t;
	}
	
	public synchronized Item newItem(String threadid, String name, String mail, String subject, String comment, String key) {
		Item item = new Item(String.valueOf(++mLastId), name, mail, subject, comment);
		item.setKey(key);
		// A follow to an unknown thread id is still written, just not attached to any thread.
		Thread t = searchThread(threadid);
		if (t != null) t.add(item);
		mStorage.write(item);
		return item;
	}
	
	public Item search(String id) {
		return mStorage.read(id);
	}
	
	public Thread searchThread(String id) {
		return mStorage.readThread(id);
	}
	
	/**
	 * Deletes the post with that id; a thread goes with its follows.
	 */
	public void delete(String id) {
		Item item = search(id);
		if (item != null) mStorage.delete(item);
	}
	
	public int getNumOfPages() {
		// Rounds up: 5 threads at 2 a page give (5 + 1) / 2 = 3 pages, and 0 threads give 0 pages.
		return (mStorage.getLength() + mThreadsPerPage - 1) / mThreadsPerPage;
	}
	
	/**
	 * The threads of a page, the one updated last first.
	 */
	public Vector getPage(int page) {
		Vector ret = new Vector();
		// Page 1 at 2 a page reads positions 2 and 3; positions past the end, or below 0 for a
		// negative page, add nothing, so the Vector may be empty.
		for (int i = page * mThreadsPerPage; i < (page + 1) * mThreadsPerPage; i++) {
			Thread t = mStorage.readThread(i);
			if (t != null) ret.add(t);
		}
		return ret;
	}
	
}
