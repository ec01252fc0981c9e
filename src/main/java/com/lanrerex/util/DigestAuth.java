/*
 * Builds HTTP Basic or Digest Authorization header values from a server challenge, and saves or
 * restores that challenge in a CmDatabase item. Each instance is set up once: either
 * parseChallenge reads a challenge value or initFromDb loads a stored item. Both move state from 0
 * to 1, or to 2 on failure. After that, buildAuthorization computes HA1, HA2 and the response with
 * Md5Hasher and caches the header. storeToDb writes the fields back, including the advanced nonce
 * count. The methods all share the fields that carry the challenge, the credentials and the cached
 * hashes.
 */
package com.lanrerex.util;

import com.lanrerex.core.NumberCodec;
import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.g.Base64Encoder;
import com.lanrerex.integration.g.Md5Hasher;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public final class DigestAuth
{
	int state;      // 0 initial, 1 init'd, 2 failed

	CmDatabase db;

	// db item
	int authType;       // 1 Basic, 2 Digest
	/**
	 * Count of requests made with the current nonce. It is set from an nc parameter or the db
	 * item, and buildAuthorization increments it on each call while qop is non-empty.
	 */
	int nonceCount;
	int statusCode;
	/**
	 * Set only by a stale=true or stale=false parameter or from the db item; buildAuthorization
	 * never reads it.
	 */
	boolean stale;

	// challenge params
	String realm;
	String nonce;
	String qop;
	String opaque;
	String algorithm;
	String uri;
	/**
	 * Parsed and stored, but it never enters the header; parseChallenge only logs that it is
	 * ignored.
	 */
	String domain;

	// credentials
	String username;
	String password;

	// auth state
	String response;
	String method;
	String cnonce;
	/**
	 * 32-character lowercase hex of HA1, kept across calls and recomputed only when the
	 * credentials change.
	 */
	String ha1;

	/**
	 * Last built header value; buildAuthorization returns it unchanged when nothing forces a
	 * rebuild, and isStale logs an error once it is non-null.
	 */
	StringBuilder header;
	/**
	 * A fresh hasher is created for every digest, so no input carries over between hashes.
	 */
	Md5Hasher md5Digest;


	// constructor
	public DigestAuth()
	{
		// Starts in state 0; exactly one of parseChallenge or initFromDb must follow, since both
		// assert state 0.
		state = 0;
	}

	// converts a 16-byte digest to a 32-char lowercase hex string
	private static String toHex(byte[] digest)
	{
		Logger.assertTrue(digest != null);
		StringBuffer str = new StringBuffer(32);

		// Emits the high nibble, then the low nibble, of each of the first 16 bytes, so 0xA5 gives
		// "a5" and 0x0F gives "0f"; a shorter array throws.
		for (int i=0; i<16; i++)
		{
			// Masking before the shift keeps a negative byte's sign bits out, so each nibble is
			// 0..15.
			byte ls4 = (byte) ((digest[i] & 0xF0) >> 4);
			byte ms4 = (byte) (digest[i] & 0x0F);
			Logger.assertTrue(ls4 >= 0 && ls4 <= 15);
			str.append(Integer.toHexString(ls4 & 0xFF));
			str.append(Integer.toHexString(ms4 & 0xFF));
		}
		return str.toString();
	}

	/**
	 * Adds a quoted pair after a comma, e.g. realm and r give , realm="r"; appendUnquoted omits
	 * the quotes.
	 */
	private void appendQuoted(String attribute, String value)
	{
		header.append(", ");
		header.append(attribute);
		header.append("=\"");
		header.append(value);
		header.append("\"");
	}

	private void appendUnquoted(String attribute, String value)
	{
		header.append(", ");
		header.append(attribute);
		header.append("=");
		header.append(value);
	}

	/**
	 * A statusCode of -1 means no status has been read yet (initFromDb sets it), so the message
	 * shows 40x instead.
	 */
	private void logBadDbItem(int dbId)
	{
		if (statusCode == -1)
		{
			Logger.logError(47, "CM+HT40x bad db-item, db-id "+dbId, new Object[]{});
		}
		else
		{
			Logger.logError(47, "CM+HT"+statusCode+" bad db-item, db-id "+dbId, new Object[]{});
		}
	}

	/**
	 * Unpacks the item stored under 4100 and dbId in writeDbItem's order: type and status, then
	 * for Digest the count and stale flag, then realm and username, then for Digest eight strings
	 * ending with cnonce. Fields read before a failed check keep their values.
	 */
	private boolean readDbItem(int dbId)
	{
		ByteArrayHolder dbItem;
		boolean success = false;

		dbItem = new ByteArrayHolder((byte) 0);

		if (db.readItem(4100, dbId, dbItem))
		{
			// Fewer than 8 bytes cannot hold the two leading ints.
			if (dbItem.length < 8)
			{
				this.logBadDbItem(dbId);
			}
			else
			{
				ByteArrayInputStream byteIn;
				DataInputStream dataIn;

				byteIn = new ByteArrayInputStream(dbItem.data);
				dataIn = new DataInputStream(byteIn);

				try
				{
					authType = dataIn.readInt();
					statusCode = dataIn.readInt();

					// Only type 1 or 2 and status 401 or 407 pass. parseChallenge also accepts
					// 200, so an item saved after a 200 challenge is rejected here.
					if (authType != 1 && authType != 2)
					{
						this.logBadDbItem(dbId);
					}
					else if (statusCode != 401 && statusCode != 407)
					{
						this.logBadDbItem(dbId);
					}
					else
					{
						if (authType == 2)
						{
							// A Digest item shorter than 16 bytes is rejected before the count and
							// stale flag are read.
							if (dbItem.length < 16)
							{
								this.logBadDbItem(dbId);
								return success;
							}

							nonceCount = dataIn.readInt();
							stale = dataIn.readBoolean();
						}

						realm = dataIn.readUTF();
						username = dataIn.readUTF();

						// writeDbItem stores a null realm as an empty string, so a challenge saved
						// without a realm fails here.
						if (realm == null || realm.length() == 0)
						{
							Logger.logError(47, "CM+HT"+statusCode+" no 'realm', db-id "+dbId, new Object[]{});
						}
						else
						{
							if (authType == 2)
							{
								algorithm = dataIn.readUTF();
								uri = dataIn.readUTF();
								domain = dataIn.readUTF();
								method = dataIn.readUTF();
								nonce = dataIn.readUTF();
								opaque = dataIn.readUTF();
								qop = dataIn.readUTF();
								cnonce = dataIn.readUTF();

								// An empty nonce or cnonce means the item was saved without it,
								// because nulls are written as empty strings.
								if (nonce == null || nonce.length() == 0)
								{
									Logger.logError(47, "CM+HT"+statusCode+ "no 'nonce', db-id "+dbId, new Object[]{});
									return success;
								}

								if (cnonce == null || cnonce.length() == 0)
								{
									Logger.logError(47, "CM+HT"+statusCode+ "no 'nonce', db-id "+dbId, new Object[]{});
									return success;
								}
							}

							success = true;
						}
					}
				}
				catch (IOException e)
				{
					// Reached when the data ends early (DataInputStream throws EOFException, an
					// IOException) or a string is malformed.
					Logger.logError(47, "CM+HT"+statusCode+ "no 'nonce', db-id "+dbId, new Object[]{});
				}
			}
		}
		else
		{
			// A missing item only logs a warning, but the method still returns false.
			Logger.logWarning(47, "CM+HT40x no db-item at db-id "+dbId);
		}
		return success;
	}

	/**
	 * Null strings are written as "" because writeUTF cannot take null. A failed db.writeItemById is
	 * only logged; only an IOException makes this return false.
	 */
	private boolean writeDbItem(int dbId)
	{
		ByteArrayOutputStream byteOut;
		DataOutputStream dataOut;
		boolean success = false;

		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);

		try
		{
			// The order and conditions must match readDbItem exactly, because the item carries no
			// field tags.
			dataOut.writeInt(authType);
			dataOut.writeInt(statusCode);

			if (authType == 2)
			{
				dataOut.writeInt(nonceCount);
				dataOut.writeBoolean(stale);
			}

			dataOut.writeUTF(realm != null ? realm : "");
			dataOut.writeUTF(username != null ? username : "");

			if (authType == 2)
			{
				dataOut.writeUTF(algorithm != null ? algorithm : "");
				dataOut.writeUTF(uri != null ? uri : "");
				dataOut.writeUTF(domain != null ? domain : "");
				dataOut.writeUTF(method != null ? method : "");
				dataOut.writeUTF(nonce != null ? nonce : "");
				dataOut.writeUTF(opaque != null ? opaque : "");
				dataOut.writeUTF(qop != null ? qop : "");
				dataOut.writeUTF(cnonce != null ? cnonce : "");
			}

			dataOut.flush();

			{
				ByteArrayHolder dbItem = new ByteArrayHolder((byte) 0);

				dbItem.data = byteOut.toByteArray();
				// Records the length of the serialised bytes, which here equals the array's
				// length.
				dbItem.length = byteOut.size();

				if (!db.writeItemById(4100, dbId, dbItem.data, dbItem.length))
				{
					Logger.logError(47, "CM+HT"+statusCode+" fail db-item save, db-id "+dbId, new Object[]{});
				}
			}
			success = true;
		}
		catch (IOException e)
		{
			Logger.logError(47, "CM+HT"+statusCode+ "fail db-item save', db-id "+dbId, new Object[]{});
		}
		return success;
	}


	/**
	 * The username is compared case-insensitively, the password exactly. HA1 is recomputed only
	 * when they change. The
	 * response and header are rebuilt when the credentials, method or uri change, or on every call
	 * when qop is set. Otherwise the previous header is returned unchanged.
	 */
	public final String buildAuthorization(String username, String password, String method, String uri)
	{
		boolean qoppy;
		boolean credsChanged;
		boolean contextChanged;
		boolean authenticity;
		byte hash2[];
		byte hashex[];
		String response;

		// Needs a successful parseChallenge or initFromDb first.
		Logger.assertTrue(state == 1);
		credsChanged = false;
		contextChanged = false;
		qoppy = false;

		// Any null on either side counts as a change. The password is never loaded from a
		// challenge or the db item, so the first call on any instance always recomputes.
		if (username == null || password == null
				|| this.username == null || this.password == null
				|| !this.username.equalsIgnoreCase(username))
		{
			credsChanged = true;
		}
		else if (!this.password.equals(password))
		{
			credsChanged = true;
		}
		// The new values are stored even when they match ignoring case, so later comparisons use
		// the latest spelling.
		this.username = username;
		this.password = password;

		if (authType == 1)
		{
			// basic authentication
			// no nonce-count or auth-data to track
			if (credsChanged)
			{
				header = new StringBuilder("Basic ");
				// For example, ann and pw encode the bytes of "ann:pw"; getBytes uses the platform
				// default charset.
				header.append(new String(Base64Encoder.encode((this.username + ":" + this.password).getBytes())));
			}
		}
		else if (authType == 2)
		{
			if (credsChanged)
			{
				boolean md5sess;

				// Any algorithm value other than md5-sess, including null, keeps the plain HA1.
				md5sess = algorithm != null && algorithm.equalsIgnoreCase("md5-sess");

				hashex = new byte[16];
				Logger.assertTrue(this.username != null);
				Logger.assertTrue(realm != null);
				Logger.assertTrue(this.password != null);

				// HA1 = MD5(username:realm:password)
				md5Digest = new Md5Hasher();
				byte[] credBytes = this.username.getBytes();
				md5Digest.update(credBytes, credBytes.length);
				md5Digest.appendSeparator();
				credBytes = realm.getBytes();
				md5Digest.update(credBytes, credBytes.length);
				md5Digest.appendSeparator();
				credBytes = this.password.getBytes();
				md5Digest.update(credBytes, credBytes.length);
				md5Digest.digest(hashex);
				hash2 = hashex;

				// For md5-sess, the 16-byte HA1 digest is hashed again with nonce and cnonce,
				// reusing hashex as the output buffer.
				if (md5sess)
				{
					Logger.assertTrue(nonce != null);
					Logger.assertTrue(this.cnonce != null);

					md5Digest = new Md5Hasher();
					md5Digest.update(hashex, 16);
					md5Digest.appendSeparator();
					md5Digest.update(nonce.getBytes(), nonce.length());
					md5Digest.appendSeparator();
					md5Digest.update(cnonce.getBytes(), cnonce.length());
					md5Digest.digest(hashex);
					hash2 = hashex;
				}
				this.ha1 = toHex(hash2);
			}

			// check if need reset method/uri
			if ((method == null || uri == null) || this.method == null
					|| this.uri == null || !this.method.equalsIgnoreCase(method)
					|| !this.uri.equalsIgnoreCase(uri))
			{
				contextChanged = true;
			}
			this.method = method;
			this.uri = uri;

			// Each call with a qop bumps the count, so after parseChallenge two calls send nc 1
			// and then 2. storeToDb must run for a later initFromDb to resume from the advanced
			// count.
			if (qop != null && qop.length() > 0)
			{
				this.nonceCount++;
				qoppy = StringUtil.equalsIgnoreCase(qop, "response");
			}

			// With a qop the header is rebuilt on every call because nc changes; without one, and
			// with unchanged inputs, the cached header is reused.
			if (credsChanged || contextChanged || (qop != null && qop.length() > 0))
			{
				String ha0;

				Logger.assertTrue(!qoppy);

				Logger.assertTrue(this.method != null);
				Logger.assertTrue(this.uri != null);
				Logger.assertTrue(this.ha1 != null && this.ha1.length() == 32);
				Logger.assertTrue(nonce != null);

				// HA2 = MD5(method:uri)
				hashex = new byte[16];
				md5Digest = new Md5Hasher();
				md5Digest.update(this.method.getBytes(), this.method.length());
				md5Digest.appendSeparator();
				md5Digest.update(this.uri.getBytes(), this.uri.length());

				if (qoppy)
				{
					Logger.assertTrue(false);
					md5Digest.appendSeparator();
					md5Digest.update(null, 32);
					md5Digest.digest(hashex);
					ha0 = toHex(hashex);
				}
				else
				{
					md5Digest.digest(hashex);
					ha0 = toHex(hashex);
				}
				Logger.assertTrue(ha0 != null && ha0.length() == 32);

				// response = MD5(HA1:nonce[:nc:cnonce:qop]:HA2)
				md5Digest = new Md5Hasher();
				// ha1 was asserted to be 32 hex characters, so its byte length is 32.
				md5Digest.update(this.ha1.getBytes(), 32);
				md5Digest.appendSeparator();
				md5Digest.update(nonce.getBytes(), nonce.length());
				md5Digest.appendSeparator();

				{
					// With a non-null qop, the count, cnonce and qop are hashed between nonce and
					// HA2.
					if (qop != null)
					{
						Logger.assertTrue(this.nonceCount != 0);
						Logger.assertTrue(this.cnonce != null);

						// The count is formatted with the same NumberCodec call used for the nc
						// header value, so the hash and the header agree.
						byte[] ncBytes = NumberCodec.formatInt(nonceCount, true).getBytes();
						md5Digest.update(ncBytes, ncBytes.length);
						md5Digest.appendSeparator();

						md5Digest.update(cnonce.getBytes(), cnonce.length());
						md5Digest.appendSeparator();

						md5Digest.update(qop.getBytes(), qop.length());
						md5Digest.appendSeparator();
					}
					md5Digest.update(ha0.getBytes(), 32);

					md5Digest.digest(hashex);
					response = toHex(hashex);
					Logger.assertTrue(response != null && response.length() == 32);
					this.response = response;
				}

				// build digest response header value
				header = new StringBuilder("Digest");

				header.append(" ");
				header.append("username");
				header.append("=\"");
				header.append(this.username);
				header.append("\"");
				appendQuoted("realm", realm);
				appendQuoted("nonce", nonce);
				appendQuoted("uri", this.uri);
				appendQuoted("response", this.response);

				if (algorithm != null && algorithm.length() > 0)
				{
					appendUnquoted("algorithm", algorithm);
				}

				if (opaque != null && opaque.length() > 0)
				{
					appendQuoted("opaque", opaque);
				}

				if (qop != null && qop.length() > 0)
				{
					appendQuoted("cnonce", cnonce);
					appendUnquoted("qop", qop);
					appendUnquoted("nc", NumberCodec.formatInt(nonceCount, true));
				}
			}
		}
		else
		{
			// Not reached once state is 1, since both setup paths succeed only with authType 1 or
			// 2.
			Logger.assertTrue(false);
		}

		authenticity = header != null;
		Logger.assertTrue(authenticity);

		return header.toString();
	}

	/**
	 * Returns the stale flag from the challenge or db item; once a header has been built it still
	 * returns the flag, but logs an error.
	 */
	public final boolean isStale()
	{
		Logger.assertTrue(state == 1);

		if (header != null)
		{
			Logger.logError(47, "CM+HT%d 'stale' irrelevant "+statusCode, new Object[]{});
		}
		return stale;
	}

	/**
	 * Counterpart of parseChallenge for a stored challenge. It requires state 0 and resets the
	 * counters before loading; state becomes 2 if loading fails.
	 */
	public final boolean initFromDb(int dbId)
	{
		boolean success;

		Logger.assertTrue(state == 0);
		state = 1;

		db = CmDatabase.getInstance();
		authType = 0;
		nonceCount = 0;
		// -1 marks that no status has been read yet, which logBadDbItem prints as 40x.
		statusCode = -1;
		stale = false;

		success = this.readDbItem(dbId);
		if (!success)
		{
			state = 2;
		}
		return success;
	}

	/**
	 * Requires state 0 and a non-null value; ends in state 1 on success or 2 on failure. Basic
	 * needs only a realm. Digest also needs a nonce, a qop list offering auth, and an algorithm
	 * that is absent, md5 or md5-sess.
	 */
	public final boolean parseChallenge(String authHeaderResponse, int statusCode)
	{
		int i;
		boolean success = false;

		Logger.assertTrue(statusCode == 401 || statusCode == 407 || statusCode == 200);
		Logger.assertTrue(state == 0);
		state = 1;

		db = CmDatabase.getInstance();

		this.authType = 0;
		this.nonceCount = 0;
		this.statusCode= statusCode;
		this.stale = false;

		// The scheme must begin the string with exact case. i then skips the scheme and one more
		// character: 6 for Basic and 7 for Digest.
		if (authHeaderResponse.startsWith("Basic"))
		{
			this.authType = 1;
			i = 6;
		}
		else if (authHeaderResponse.startsWith("Digest"))
		{
			this.authType = 2;
			i = 7;
		}
		else
		{
			Logger.logError(47, "CM+HT"+this.statusCode+" unk auth-scheme", new Object[]{});
			this.state = 2;
			return success;
		}

		// optional attributes
		domain = null;
		// The final checks test these fields, and each stays null unless a parameter below sets
		// it.
		realm = null;
		nonce = null;
		qop = null;
		algorithm = null;


		// i > 0 ends the loop when indexOf below finds no further comma and returns -1; the length
		// bound ends it after a trailing unquoted value.
		while (i > 0 && i < authHeaderResponse.length())
		{
			String field, value;
			int j;

			field = StringUtil.substringBetween(authHeaderResponse, "$=", i);
			// j skips the field text and one separator character, so a 5-character field read at
			// i=7 gives j=13, where a quoted value's opening quote sits.
			j = i + field.length() + 1;

			if (authHeaderResponse.charAt(j) == '"')
			{
				value = StringUtil.substringBetween(authHeaderResponse, "$\"", j+1);
				// Skips the value and its two quotes, then moves one past the next comma. A
				// 1-character value quoted from 13 leaves j at 16, and a comma there gives 17.
				j += value.length() + 2;
				j = authHeaderResponse.indexOf(",", j);
				if (j > 0)
				{
					j++;
				}
			}
			else
			{
				// unquoted value: take up to the next comma, or the rest
				String rvalue;

				rvalue = StringUtil.substringBetween(authHeaderResponse, "$,", j);
				// With no further comma the rest of the string is the value. j then lands one past
				// the end, which ends the loop.
				if (rvalue == null)
				{
					value = authHeaderResponse.substring(j);
				}
				else
				{
					value = rvalue;
				}
				j += value.length() + 1;
			}

			// tolerate white-space around names and values
			field = field.trim();
			value = value.trim();

			// Names match ignoring case and unknown names are skipped. A repeated name other than
			// qop or stale keeps its last value.
			if (StringUtil.equalsIgnoreCase(field, "realm"))
			{
				realm = value;
			}
			else if  (StringUtil.equalsIgnoreCase(field, "uri"))
			{
				uri = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "nonce"))
			{
				nonce = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "nc"))
			{
				// This seeds the count that buildAuthorization then increments.
				nonceCount = NumberCodec.parseDecimal(value);
			}
			else if (StringUtil.equalsIgnoreCase(field, "algorithm"))
			{
				algorithm = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "qop"))
			{
				// Only the "auth" option is kept, also when offered in a list such as
				// "auth,auth-int". Without it qop stays null, and the Digest challenge then fails below.
				int k = 0;
				// For example, "auth-int, auth" splits at the comma into "auth-int" and "auth",
				// and the second sets qop. k <= length lets an empty value run once and then stop.
				while (k <= value.length())
				{
					int e = value.indexOf(',', k);
					if (e < 0)
					{
						e = value.length();
					}
					if (StringUtil.equalsIgnoreCase(value.substring(k, e).trim(), "auth"))
					{
						qop = "auth";
					}
					k = e + 1;
				}
			}
			else if (StringUtil.equalsIgnoreCase(field, "opaque"))
			{
				opaque = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "response"))
			{
				response = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "username"))
			{
				username = value;
			}
			else if (StringUtil.equalsIgnoreCase(field, "stale"))
			{
				// Any other value only logs a warning and leaves the flag as it was.
				if (StringUtil.equalsIgnoreCase(value, "true"))
				{
					stale = true;
				}
				else if (StringUtil.equalsIgnoreCase(value, "false"))
				{
					stale = false;
				}
				else
				{
					Logger.logWarning(47, "CM+HT"+statusCode+"'stale' val unk");
				}
			}
			else if (StringUtil.equalsIgnoreCase(field, "domain"))
			{
				domain = value;
			}
			else
			{
				// ignore unknown parameter key
			}

			i = j;
		}

		if (this.realm == null)
		{
			Logger.logError(47, "CM+HT"+this.statusCode+" no 'realm'", new Object[]{});
		}
		else if (this.authType == 1)
		{
			success = true;
		}
		else if (this.nonce == null)
		{
			Logger.logError(47, "CM+HT"+this.statusCode+" no 'nonce'", new Object[]{});
		}
		else if (this.qop == null)
		{
			Logger.logError(47, "CM+HT"+this.statusCode+"unk qop option(s)", new Object[]{});
		}
		else if (this.algorithm != null && !StringUtil.equalsIgnoreCase(algorithm, "md5") && !(StringUtil.equalsIgnoreCase(algorithm, "md5-sess")))
		{
			Logger.logError(47, "CM+HT"+this.statusCode+" algorithm"+algorithm+"unk", new Object[]{});
		}
		else
		{
			// A domain is accepted but not used.
			if (this.domain != null)
			{
				Logger.logDebug(47, "CM+HT"+this.statusCode+" ig 'domain'");
			}
			// Each parsed challenge gets a new client nonce. The mask clears the sign bit, so the
			// value is never negative before NumberCodec formats it.
			this.cnonce = NumberCodec.formatLong(new SecureRandom().nextLong() & Long.MAX_VALUE,true);
			success = true;
		}

		if (!success)
		{
			this.state = 2;
		}
		return success;
	}


	/**
	 * Requires state 1. Saves the nonce count as buildAuthorization advanced it, so initFromDb can
	 * resume; the password and the cached HA1 are not saved.
	 */
	public final boolean storeToDb(int dbId)
	{
		Logger.assertTrue(state == 1);
		return writeDbItem(dbId);
	}
}
