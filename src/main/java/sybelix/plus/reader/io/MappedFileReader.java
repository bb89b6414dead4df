/*
 * Maps a whole file read-only into memory and serves byte reads by moving the buffer position with
 * seek, then copying with read; opened records whether mapping succeeded, and close releases the
 * file.
 */
package sybelix.plus.reader.io;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import com.lanlemex.util.IOUtil;

public final class MappedFileReader {
	private RandomAccessFile raf;
	private MappedByteBuffer buffer;
	public String path;
	public boolean opened;

	public MappedFileReader(String path) {
		this.path = path;
		File file = new File(path);

		int size = (int) file.length();
		try {
			this.raf = new RandomAccessFile(file, "r");
			this.buffer = this.raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, size);
			opened = true;
		} catch (Exception e) {
			// Left unopened, so the paginator reads nothing from it.
			IOUtil.closeQuietly(raf);
			raf = null;
        }
	}

	public final void close() {
		// Closing twice, or closing a reader that never opened, does nothing.
		if (!this.opened) {
			return;
		}

		if (buffer != null) {
			((Buffer) buffer).clear();
			buffer = null;
		}

		if (raf != null) {
			IOUtil.closeQuietly(raf);
			raf = null;
		}
		this.opened = false;
	}

	/**
	 * Callers must seek before each read, since read copies from wherever the previous seek or
	 * read left the position.
	 */
	public final void seek(int offset) {
		((Buffer) buffer).position(offset);
	}

	public final void read(byte[] buffer, int length) {
		this.buffer.get(buffer, 0, length);
	}
}
