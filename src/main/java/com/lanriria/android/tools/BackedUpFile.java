package com.lanriria.android.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes go to a .bak file that replaces the main file only when the stream is closed, so an
 * interrupted write leaves the old file readable.
 */
public class BackedUpFile {

	private static final String BACKUP_EXTENSION  = ".bak";
	
	private File mFile;
	private File mBackupFile;
	
	public BackedUpFile(File file) {
		mFile = file;
		mBackupFile = new File(file.getPath() + BACKUP_EXTENSION);
	}

	public FileInputStream getInputStream() throws FileNotFoundException {
		// A leftover .bak beside the main file is a write that never closed, so it is dropped; a
		// .bak alone is a finished write whose main file was deleted but not yet replaced.
		if (mBackupFile.exists()) {
			if (mFile.exists()) {
				mBackupFile.delete();
			} else {
				mBackupFile.renameTo(mFile);
			}
		}
		return new FileInputStream(mFile);
	}

	public FileOutputStream getOutputStream() throws FileNotFoundException {
		return new BackupFileOutputStream();
	}

    // This is a bare bones implementation of the output stream which is returned by
    // getOutputStream().
    private class BackupFileOutputStream extends FileOutputStream {
        private boolean mClosed = false;

        public BackupFileOutputStream() throws FileNotFoundException {
            super(mBackupFile);
        }

        public void close() throws IOException {
            // A second close must not delete the file that the first close just put in place.
            if (mClosed) {
                return;
            }
            mClosed = true;
            try {
                super.flush();
                // The data is synced to disk before the rename so the replacement never points at
                // unwritten data.
                super.getFD().sync();
            } finally {
                super.close();
            }
            mFile.delete();
            mBackupFile.renameTo(mFile);
        }
    }
	
}
