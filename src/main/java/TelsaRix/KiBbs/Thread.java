/*
 * A thread is an Item that also keeps the ids of its follows, not the objects, in posting order;
 * callers resolve those ids through the storage.
 */
package TelsaRix.KiBbs;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class Thread extends Item implements Serializable {
    
	private LinkedList mList = new LinkedList();

	public Thread(String id, String name, String mail, String subject, String comment) {
		super(id, name, mail, subject, comment);
	}
	
	public void add(Item item) {
		item.attach(this);
		mList.addLast(item.getId());
	}
    	
	public void delete(Item item) {
		// Removes only the first occurrence of the id.
		mList.remove(item.getId());
	}
	
	public Iterator iterator() {
		return mList.listIterator();
	}
	
	public int getLength() {
		return mList.size();
	}
	
}
