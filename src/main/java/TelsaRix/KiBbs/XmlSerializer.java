/*
 * Writes a board's threads and follows to XML and rebuilds a board from such a file. serialize
 * walks every page of threads and, for each thread, the follow ids it holds, resolving them with
 * KiBbs.search. unserialize reads thread and follow elements back and recreates them through
 * KiBbs.newThread and newItem, so the board assigns new ids. Dates are written out but never read
 * back.
 */
package TelsaRix.KiBbs;

import TelsaRix.Util.XmlUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSerializer {
	
	public XmlSerializer() {
	}
	
	public void serializeFollow(XmlUtil xmlUtil, Document doc, Element parent, Item item) {
		Element follow = xmlUtil.appendChild(doc, parent, "follow");
		xmlUtil.appendChild(doc, follow, "subject", item.getSubject());
		xmlUtil.appendChild(doc, follow, "name", item.getName());
		xmlUtil.appendChild(doc, follow, "mail", item.getMail());
		// getDate() must be non-null here, or the toString call throws.
		xmlUtil.appendChild(doc, follow, "date", item.getDate().toString());
		xmlUtil.appendChild(doc, follow, "comment", item.getComment());
		xmlUtil.appendChild(doc, follow, "key", item.getKey());
	}
	
	public void serializeThread(XmlUtil xmlUtil, KiBbs bbs, Document doc, Element parent, Thread thread) {
		Element th = xmlUtil.appendChild(doc, parent, "thread");
		xmlUtil.appendChild(doc, th, "subject", thread.getSubject());
		xmlUtil.appendChild(doc, th, "name", thread.getName());
		xmlUtil.appendChild(doc, th, "mail", thread.getMail());
		xmlUtil.appendChild(doc, th, "date", thread.getDate().toString());
		xmlUtil.appendChild(doc, th, "comment", thread.getComment());
		xmlUtil.appendChild(doc, th, "key", thread.getKey());
		Iterator i = thread.iterator();
		while (i.hasNext()) {
			String id = (String)i.next();
			// Ids that no longer resolve, such as follows already deleted, are skipped rather than
			// written as empty elements.
			Item item = bbs.search(id);
			if (item != null) {
				serializeFollow(xmlUtil, doc, th, item);
			}
		}
	}
	
	public void serialize(OutputStream out, KiBbs bbs) {
		try {
			XmlUtil xmlUtil = new XmlUtil();
			Document doc = xmlUtil.load("");
			Element root = doc.getDocumentElement();
			// The board is written only when the loaded document has no root element; otherwise
			// the loaded document is saved as it is.
			if (root == null) {
				root = xmlUtil.appendChild(doc, "kibbs");
				int numOfPages = bbs.getNumOfPages();
				// Pages are written from 0 upward, and each page's threads in the order getPage
				// returns them.
				for (int i = 0; i < numOfPages; i++) {
					Vector page = bbs.getPage(i);
					Iterator j = page.iterator();
					while (j.hasNext()) {
						Thread thread = (Thread)j.next();
						serializeThread(xmlUtil, bbs, doc, root, thread);
					}
				}
			}
			xmlUtil.save(doc, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the file could not be read; threads read before the failure stay.
	 */
	public boolean unserialize(File file, KiBbs bbs) {
		try {
			XmlUtil xmlUtil = new XmlUtil();
			Document doc = xmlUtil.load(file);
			Element root = doc.getDocumentElement();
			Vector v = xmlUtil.getElements(root, "thread");
			// Threads are replayed from last to first. When each new thread goes to the front, as
			// MemoryDataStorage.write puts it, the file's first thread ends up first again.
			ListIterator i = v.listIterator(v.size());
			while (i.hasPrevious()) {
				Element th = (Element)i.previous();
				unserializeThread(xmlUtil, bbs, th);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void unserializeThread(XmlUtil xmlUtil, KiBbs bbs, Element th) {
		String subject_str = "";
		String name_str = "";
		String mail_str = "";
		String comment_str = "";
		String key_str = "";
		{
			// Only the first element of each name is read; a missing one leaves that field as an
			// empty string.
			Iterator j = xmlUtil.getElements(th, "subject").iterator();
			if (j.hasNext()) subject_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(th, "name").iterator();
			if (j.hasNext()) name_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(th, "mail").iterator();
			if (j.hasNext()) mail_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(th, "comment").iterator();
			if (j.hasNext()) comment_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(th, "key").iterator();
			if (j.hasNext()) key_str = xmlUtil.getElementValue((Element)j.next());
		}
		// The id of the returned thread, not anything from the file, links the follows below to
		// it.
		Thread thread = bbs.newThread(name_str, mail_str, subject_str, comment_str, key_str);
		Vector follows = xmlUtil.getElements(th, "follow");
		// Follows are posted in file order, which is their posting order.
		ListIterator i = follows.listIterator();
		while (i.hasNext()) {
			Element follow = (Element)i.next();
			unserializeFollow(xmlUtil, bbs, thread, follow);
		}					
	}
	
	public void unserializeFollow(XmlUtil xmlUtil, KiBbs bbs, Thread thread, Element follow) {
		String subject_str = "";
		String name_str = "";
		String mail_str = "";
		String comment_str = "";
		String key_str = "";
		{
			// Follows fill their fields the same way threads do: the first matching element, or an
			// empty string when it is absent.
			Iterator j = xmlUtil.getElements(follow, "subject").iterator();
			if (j.hasNext()) subject_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(follow, "name").iterator();
			if (j.hasNext()) name_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(follow, "mail").iterator();
			if (j.hasNext()) mail_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(follow, "comment").iterator();
			if (j.hasNext()) comment_str = xmlUtil.getElementValue((Element)j.next());
			j = xmlUtil.getElements(follow, "key").iterator();
			if (j.hasNext()) key_str = xmlUtil.getElementValue((Element)j.next());
		}
		// Each follow is posted anew to the thread by id, so whatever newItem does for a new post
		// also runs here.
		bbs.newItem(thread.getId(), name_str, mail_str, subject_str,
					comment_str, key_str);
	}
	
}
