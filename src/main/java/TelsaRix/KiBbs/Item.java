/*
 * Holds one post's fields and hands them out through getters. The date is fixed when the item is
 * built. The key is set afterwards through setKey, and attach copies a thread's id into the parent
 * field.
 */
package TelsaRix.KiBbs;

import java.util.Date;

/**
 * One post; a follow knows the id of the thread it follows, a thread has none.
 */
public class Item {

	String mId;
	String mName;
	String mMail;
	String mSubject;
	String mComment;
	String mKey;
	Date   mDate;
	/**
	 * Null until attach runs, so a post that was never attached reports no parent.
	 */
	String mParent;

	public Item(String id, String name, String mail, String subject, String comment) {
		mId      = id;
		mName    = name;
		mMail    = mail;
		mSubject = subject;
		mComment = comment;
		mDate    = new Date();
	}
	
	public void attach(Thread thread) {
		mParent = thread.getId();
	}
	
	public String getId()      { return mId; }
	public String getName()    { return mName; }
	public String getMail()    { return mMail; }
	public String getSubject() { return mSubject; }
	public String getComment() { return mComment; }
	public String getKey()     { return mKey; }
	public Date   getDate()    { return mDate; }
	public String getParent()  { return mParent; }
	
	public void setKey(String key) { mKey = key; }
	
}
