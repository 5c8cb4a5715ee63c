package TelsaRix.KiBbs;

/**
 * Where the board keeps its threads and follows.
 */
public interface DataStorage {

	public void write(Item item);
	public void write(Thread t);
	public void delete(Item item);
	public Item read(String id);
	public Thread readThread(String id);
	/**
	 * Reads by position, most recently updated first; positions with no thread give null.
	 */
	public Thread readThread(int index);
	public int getLength();
	
}
