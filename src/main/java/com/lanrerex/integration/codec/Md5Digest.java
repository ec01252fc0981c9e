/*
 * Wraps an MD5 MessageDigest that callers feed with update and addSeparator, then complete with
 * finish. If MD5 is unavailable, the digest stays null and the later calls fail.
 */
package com.lanrerex.integration.codec;

import com.lanrerex.integration.diagnostics.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Digest {

	private MessageDigest digest = null;

	public Md5Digest() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The buffer receives the 16-byte hash rather than being hashed; this returns the count
	 * written, or 0 when the buffer is too short or the digest is missing.
	 */
	public final int finish(final byte[] secret) {
		int rval = 0;
		try {
			rval = digest.digest(secret, 0, secret.length);
		} catch (final Exception ex) {
			DebugLog.logDebug(23, "failed final digest");
		}
		return rval;
	}

	public final void addSeparator() {
		digest.update((byte) ':');
	}

	public final void update(final byte[] buf, final int len) {
		digest.update(buf, 0, len);
	}

}
