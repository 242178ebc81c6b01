package calvito.printmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules by which the request folder hands out job files.
 */
class FilePollerTest {

	@TempDir
	File dir;

	@Test
	void lockedFilesAreNotDelivered() throws Exception {
		File job = new File(this.dir, "job1");
		job.createNewFile();
		File lock = new File(this.dir, "job1.lck");
		lock.createNewFile();
		new File(this.dir, "job2.lck").createNewFile();
		FilePoller poller = new FilePoller(this.dir);
		assertNull(poller.nextFile());
		lock.delete();
		assertEquals(job, poller.nextFile());
	}

	@Test
	void fileIsDeliveredOnce() throws Exception {
		File job = new File(this.dir, "job1");
		job.createNewFile();
		FilePoller poller = new FilePoller(this.dir);
		assertEquals(job, poller.nextFile());
		assertNull(poller.nextFile());
		assertNull(poller.nextFile());
	}

	@Test
	void missingFolderIsRefused() {
		assertThrows(IOException.class, () -> new FilePoller(new File(this.dir, "missing")));
	}
}
