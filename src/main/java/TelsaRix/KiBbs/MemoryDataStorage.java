/*
 * Keeps a board's threads and follows in memory, with a cap on the number of threads. Threads and
 * follows are held in separate Vectors. mThreadOrder holds thread ids with the most recently
 * written or followed-up thread first: readThread(int) pages through that order, and write(Thread)
 * evicts from its tail. Every public method is synchronized on the instance, so the three Vectors
 * change together.
 */
package TelsaRix.KiBbs;

import java.util.Iterator;
import java.util.Vector;

public class MemoryDataStorage implements DataStorage {
    
	Vector mThreads;
	Vector mItems;
	int    mMaxThreads;
	int    mMaxFollows;
	Vector mThreadOrder;
    
	public MemoryDataStorage(int numOfThreads, int numOfFollows) {
		mThreads = new Vector();
		mItems   = new Vector();
		mMaxThreads  = numOfThreads;
		mMaxFollows  = numOfFollows;
		mThreadOrder = new Vector();
	}
	
	public synchronized void write(Item item) {
		mItems.add(item);
		Thread parent = (Thread)read(item.getParent());
		if (parent != null) {
			// Moving the parent id to index 0 marks the thread as most recently updated, which
			// keeps it furthest from eviction.
			mThreadOrder.remove(parent.getId());
			mThreadOrder.add(0, parent.getId());			
		}
	}
	
	public synchronized void write(Thread t) {
		// With a limit of 3 and order [C, B, A], writing D evicts A, which leaves [D, C, B].
		if (getLength() >= mMaxThreads) {
			// drop the least recently updated thread
			String id = (String)mThreadOrder.get(getLength() - 1);
			// delete takes its follows with it
			delete(readThread(id));
		}
		mThreads.add(t);
		mThreadOrder.add(0, t.getId());
	}	
	
	public synchronized void delete(Item item) {
		if (item instanceof Thread) {
			Thread t = (Thread)item;
			mThreadOrder.remove(t.getId());
			mThreads.remove(t);
			Iterator i = t.iterator();
			while (i.hasNext()) mItems.remove(read((String)i.next()));
		} else {
			Thread t = readThread(item.getParent());
			if (t != null) {
				t.delete(item);
				mItems.remove(item);
			}
		}
	}
	
	public synchronized Item read(String id) {
		Iterator i;
		Item ret = null;
		i = mThreads.iterator();
		while (i.hasNext()) {
			Item item = (Item)i.next();
			// There is no break, so with duplicate ids the last match wins, and threads are
			// searched before follows.
			if (item.getId().equals(id)) ret = item;
		}
		if (ret == null) {
			i = mItems.iterator();
			while (i.hasNext()) {
				Item item = (Item)i.next();
				if (item.getId().equals(id)) ret = item;
			}
		}
		return ret;
	}
	
	public synchronized Thread readThread(String id) {
		Iterator i;
		Thread ret = null;
		i = mThreads.iterator();
		while (i.hasNext()) {
			Thread item = (Thread)i.next();
			if (item.getId().equals(id)) ret = item;
		}
		return ret;
	}
	
	public synchronized Thread readThread(int index) {
		Thread ret = null;
		if (index >= 0 && mThreads.size() > index) {
			ret = readThread((String)mThreadOrder.get(index));
		}
		return ret;
	}
	
	public synchronized int getLength() {
		return mThreads.size();
	}
	
}
