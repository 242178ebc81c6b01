package calvito.printmanager.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.collections.buffer.BoundedFifoBuffer;

/**
 * A simple polling service skin that ensures a queue for
 * files inside a directory.
 */
public final class FilePoller {
	
	/**	The directory to look for files in.	*/
	File directory = null;
	
	/**	Files already delivered.	*/
	ArrayList processed = null;

	/**	The queue of files about to be delivered.	*/
	BoundedFifoBuffer pending = null;

	/**
	 * Create a FilePoller on the specified directory.
	 * The directory is not scanned as long
	 * as no files are requested.
	 * 
	 * @param directory A handle to an existing directory.
	 * @throws IOException When there is no such directory.
	 */
	public FilePoller(final File directory)
	throws IOException {

		if (!directory.exists()) {
			
			throw new IOException ("Polling: "+directory+" does not exist.");
		}

		if (!directory.isDirectory()) {
			
			throw new IOException ("Polling: "+directory+" is not a directory.");
		}
		
		this.directory = directory;
		this.processed = new ArrayList();
		// At most 20 files are queued per scan; anything beyond waits for a later scan.
		this.pending = new BoundedFifoBuffer(20);
	}

	/**
	 * Get the next file in the list of files to retrieve.
	 * If there are files pending, return the next one.
	 * If not, scan the directory to update the list of
	 * pending files.
	 * Returns null if no files are pending.
	 * Appends each file returned to the list of processed files.
	 * 
	 * @return The next file retrieved. Null is possible.
	 */
	public final File nextFile() {
		
		if (this.pending.isEmpty()) {
		
			scanDirectory();
			
			if (this.pending.isEmpty())
				return null;
		}
		
		File file = (File) this.pending.remove(); 
		processed.add(file);
		return file;
	}
	
	/**
	 * Rebuild the list of 'pending' files by scanning
	 * the directory this poller listens on.  Sees no
	 * files with lock files and adds all files that
	 * havn't been added in the past to the queue
	 * 'pending'.
	 */
	private void scanDirectory() {
		
		// listFiles returns null if the directory is removed or cannot be read; nothing is then
		// added.
		File[] content = this.directory.listFiles();
		if (content == null)
			return;
		ArrayList newList = new ArrayList();
		
		for (int i=0, len=content.length; i<len; i++) {
			
			// Returning early skips the replacement of processed at the end, so the old processed
			// list is kept for that scan.
			if (this.pending.isFull())
				return;
			
			/*
			 * No lock files.
			 * No files with an existing lock file.
			 */
			if (content[i].toString().endsWith(this.lockSuffix))
				continue;
			
			boolean locked = false;
			
			// A file is skipped while "<name>.lck" exists beside it, for example "job1" while
			// "job1.lck" is present.
			String lockName = content[i].toString() + lockSuffix; 
			
			for(int n=0; n<len; n++) {
				
				if (content[n].toString().equals(lockName)) {
					
					locked = true;
					break;
				}
			}
			
			if (locked)
				continue;
			
			// Files that were delivered before and are still present are carried over. Files that
			// disappeared are dropped, so a new file reusing the same name is delivered again.
			if (this.processed.contains(content[i])) {
				
				/*
				 * If the file was allready delivered earlier,
				 * keep it in the cleaned out processed list.
				 */
				newList.add(content[i]);
				
			} else if(!this.pending.contains(content[i])) {
				
				/*
				 * If not, and if it is not already in the list
				 * of 'pending' files, add it to the list.
				 */
				this.pending.add(content[i]);
			}
		}
		
		/*
		 * Immer die neue ermittelte Liste zugrunde legen,
		 * daher lockfiles immer auslassen.
		 */
		this.processed = newList;
	}

	/** Suffix for lock files.	*/
	String lockSuffix = ".lck";
}
