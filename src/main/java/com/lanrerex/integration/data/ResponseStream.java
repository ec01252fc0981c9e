/*
 * Wraps a response DataInputStream and either reads it whole into a String or appends it to a
 * file. Both paths close the underlying stream when they finish, so only one of them can be used
 * per instance.
 */
package com.lanrerex.integration.data;

import com.lanrerex.integration.file.FileStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseStream extends DataInputStream {

	// default buffer size
	private int bufferSize = 8 * 1024; // in bytes

	private InputStream input = null;

	public ResponseStream(final DataInputStream data) {
		super(data);
		input = data;
	}

	/**
	 * Reads until read returns 0 or less, then decodes the bytes with the platform default
	 * charset.
	 */
	public final String readString() throws IOException {
		byte[] buffer = new byte[bufferSize];
		ByteArrayOutputStream bos = null;
		String response = "";

		try {
			bos = new ByteArrayOutputStream();

			int bread = 0;
			while ((bread = input.read(buffer, 0, bufferSize)) > 0) {
				bos.write(buffer, 0, bread);

			}
			final byte[] data = bos.toByteArray();
			response = new String(data);

			bos.close();
			bos = null;

			input.close();
			input = null;
		} catch (final IOException e1) {
			throw e1;
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (input != null) {
				input.close();
				input = null;
			}
		}

		return response;
	}

	/**
	 * Appends the body to the file in 8 KB chunks and checks task.isDone before each read. It
	 * returns false if the task is cancelled or any error occurs, and true only when end of stream
	 * is reached.
	 */
	public final boolean saveTo(final String deviceFile, final FormPostTask task) {
		boolean res = true;
		byte[] buffer = new byte[bufferSize];

		FileOutputStream fos = null;
		int bread = 0;

		try {
			fos = FileStreams.openAppendStream(deviceFile);

			while (true) {
				if (task.isDone()) {
					res = false;
				} else {
					bread = input.read(buffer, 0, bufferSize);
					if (bread != -1 && bread != 0)
						fos.write(buffer, 0, bread);
				}

				// After a cancel, bread is still 0 or the last count, so the loop exits through
				// !res.
				if (bread == -1 || !res) {
					input.close();
					input = null;
					break;
				}
			}
		} catch (final IOException ex) {
			res = false;
		} catch (final Exception e) {
			res = false;
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}

				if (fos != null) {
					fos.close();
				}
			} catch (final IOException ex) {
				// close failures reach the caller unchecked
				throw ResponseStream.<RuntimeException>sneakyThrow(ex);
			}
		}

		return res;
	}

	/**
	 * Generic type erasure lets a checked IOException escape undeclared; the return type lets
	 * callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
