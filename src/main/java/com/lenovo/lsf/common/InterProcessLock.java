/*
 * Guards work across processes with an exclusive FileChannel lock. Each lock must be paired with
 * release on the same instance.
 */
package com.lenovo.lsf.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A named lock held across processes: a lock on the file of that name in the temporary
 * directory. lock waits until no other process holds it.
 */
public class InterProcessLock {
	private RandomAccessFile file = null;
	private FileLock fileLock = null;

	public boolean lock(String name) {
		try {
			file = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), name + ".lock"), "rw");
			// Blocks until the lock is free. The file is created if missing and is never deleted.
			fileLock = file.getChannel().lock();
			return true;
		} catch (Exception e) {
			// Closing on failure leaves no half-open file behind, and lock returns false.
			release();
			return false;
		}
	}

	public void release() {
		try {
			if (fileLock != null) {
				fileLock.release();
			}
			if (file != null) {
				file.close();
			}
		} catch (Exception e) {
		}
		// Nulling the fields makes a second release do nothing.
		fileLock = null;
		file = null;
	}
}
