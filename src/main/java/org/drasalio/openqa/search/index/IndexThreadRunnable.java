/*
 * Runnable that runs SQLiteEntitySentenceIndexBuilder.createIndex over one range on its own
 * thread; any exception is printed there and does not reach the starter.
 */
package org.drasalio.openqa.search.index;

public class IndexThreadRunnable implements Runnable
{
	int start;
	long till;
	String file;
	
	public IndexThreadRunnable(int start, long till, String file){
		this.start = start;
		this.till = till;
		this.file = file;
	}

	@Override
	public void run()
	{
		try
		{
			SQLiteEntitySentenceIndexBuilder.createIndex(start, till, file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
