package com.lanrerex.vnotes;

import com.lanrerex.dm.DmService;
import com.lanrerex.dm.Payload;
import com.lanrerex.core.Clock;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.IntRef;

public final class SyncHandler {
	/**
	 * The folder index is the position in this array, and buildName and matchFolder use the same
	 * order.
	 */
	private static final String[] folderCodes = {
			"d", "o", "s", "i"
	};

	/**
	 * Index 0 is edit and 1 is delete; this matches the type codes of buildName and
	 * matchExtension.
	 */
	private static final String[] extensionCodes = {
			"ed", 	// For edit
			"vn" 	// For the delete
	};

	private DmService store = null;

	private VnotesService backend = null;

	private SendCallback listener = null;

	/**
	 * Determines the file name under which an edit or a delete of a Vnote is
	 * uploaded.
	 * 
	 * @param uid
	 *            the Vnote ID; it must not be 0.
	 * @param bucket
	 *            the folder index.
	 * @param type
	 *            the request type (0 for edit and 1 for delete).
	 * @param filename
	 *            receives the folder name, the GUID and the extension.
	 * @return true if a file name was built; if false is returned nothing
	 *         should be uploaded.
	 */
	private boolean buildName(final int uid, final int bucket, final int type,
			final StringBuffer filename) {
		boolean ret = false;
		DebugLog.assertCondition((type >= 0) && (type < 2));
		DebugLog.assertCondition(filename != null);
		// UID 0 is rejected, so no name is built and nothing is sent.
		if (uid == 0) {
			DebugLog.assertCondition(false);
		} else {
			final IntRef ret1 = new IntRef();
			VnoteRecord2 note = backend.getVnoteStore(uid, bucket, ret1);
			if (ret1.value != 0) {
				DebugLog.assertCondition(false);
			} else {
				DebugLog.assertCondition(VnotesService.isValidDirId(bucket));
				DebugLog.assertCondition(VnotesService.isValidDirId(note.getDirId()));
				final String g = note.getGuid();
				// A record without a GUID has no file name, so it is never uploaded.
				if ((g != null) && (g.length() != 0)) {
					filename.append(folderCodes[bucket]);
					filename.append('/');
					filename.append(g);
					filename.append('.');
					filename.append(extensionCodes[type]);
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * bucketEnd is the index of the first '/'. Requiring it to equal the code length makes "d"
	 * fail to match "dx/...", which a prefix test alone would accept.
	 */
	private static boolean matchFolder(final String filepath, final int bucketEnd,
			final int[] bucket) {
		boolean ret = false;
		DebugLog.assertCondition(filepath != null);
		for (int i = 0; i < folderCodes.length; ++i) {
			if (filepath.startsWith(folderCodes[i])
					&& (bucketEnd == folderCodes[i].length())) {
				bucket[0] = i;
				ret = true;
				break;
			}
		}
		return ret;
	}

	private static boolean matchExtension(final String ext, final int[] type) {
		boolean ret = false;
		DebugLog.assertCondition(ext != null);
		// The bound 2 must stay equal to extensionCodes.length.
		for (int i = 0; i < 2; ++i) {
			if (ext.compareTo(extensionCodes[i]) == 0) {
				type[0] = i;
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * This is invoked from the SendCallback class when a file from the DM
	 * store arrives.
	 * 
	 * @param payload
	 *            the object describing the file (edit or delete).
	 * @return 1 if a delete has been deferred, otherwise 0.
	 */
	protected final int processRequest(final Payload payload) {
		DebugLog.assertCondition((payload.address != null)
				&& (payload.address.length() > 0));
		int ret = 0;
		final int[] bucket = new int[1];
		final int[] type = new int[1];
		final StringBuffer g = new StringBuffer();
		boolean valid = true;
		final IntRef ret1 = new IntRef();
		// judge the filepath.
		String filepath = payload.address;
		DebugLog.assertCondition(filepath != null);
		DebugLog.assertCondition(true);
		// Expected form is "<folder>/<guid>.<ext>", for example "i/abc.ed" gives bucket 3, type 0
		// and GUID "abc".
		int pos = filepath.indexOf("/");
		if (pos == -1) {
			DebugLog.logError(28, "no dir " + filepath);
			valid = false;
		} else {
			if (!matchFolder(filepath, pos, bucket)) {
				DebugLog.logError(28, "unk dir " + filepath);
				valid = false;
			} else {
				final String name = filepath.substring(pos + 1, filepath.length());
				// The first '.' splits the name, so "a.b.ed" yields the extension "b.ed", which is
				// rejected.
				pos = name.indexOf(".");
				if (pos == -1) {
					DebugLog.logError(28, "no ext " + filepath);
					valid = false;
				} else {
					final String t = name.substring(pos + 1, name
							.length());
					if (!matchExtension(t, type)) {
						DebugLog.logError(28, "unk ext " + filepath);
						valid = false;
					} else {
						g.append(name.substring(0, pos));
					}
				}
			}
		}
		if (valid) {
			final int uid = backend.findVnoteByGuidAndDir(g.toString(), bucket[0]);
			VnoteRecord2 note = null;
			// A GUID that is not found leaves note null; edits and deletes then only log a
			// warning.
			if (uid != 0) {
				note = backend.getVnoteStore(uid, bucket[0], ret1);
				if (ret1.value != 0) {
					DebugLog.assertCondition(false);
					return ret;
				}
			}
			if (note != null) {
				DebugLog.assertCondition(note.getRecordId() == uid);
				DebugLog.assertCondition(note.getDirId() == bucket[0]);
			}
			if (type[0] == 0) {
				if (note == null) {
					DebugLog.logWarning(28, "no " + g
								+ " to ed");
				} else if ((payload.data == null)
								|| (payload.length == 0)) {
					DebugLog.logError(28, "empty ed " + uid + ' ' + g);
				} else {
					DebugLog.logInfo(28, "ed " + uid + ' ' + g);
					final FieldParser fp = new FieldParser();
					// The folder index is passed as the parser version, so the recv timestamp is
					// flagged only for folder 2.
					if (!fp.parse(payload.data, payload.length, bucket[0], note)) {
						DebugLog.logError(28, "fail parse " + g);
					} else {
						// The record is saved and the change is announced only after a successful
						// parse.
						note.saveIfDirty(ret1);
						backend.notifyCallback(111,
								bucket[0], uid);
					}
				}
			} else if (type[0] == 1) {
				// A delete must carry no data; a delete payload with content is refused.
				if ((payload.data != null)
						&& (payload.length != 0)) {
					DebugLog.logError(28, "create/replace not supported");
				} else if (note != null) {
					// When the mark is refused, the delete is deferred and 1 is returned so the
					// caller knows.
					if (!VnotesService.markForDelete(uid, true)) {
						DebugLog.logInfo(28, "del dfr " + uid + ' ' + g);
						ret = 1;
					} else {
						DebugLog.logInfo(28, "del " + uid + ' ' + g);
						note.deleteVnote(false, ret1);
						if (ret1.value == 0) {
							backend.notifyCallback(101,
									bucket[0], uid);
						} else {
							DebugLog.assertCondition(false);
						}
					}
				} else {
					DebugLog.logWarning(28, "no " + g + " to del");
				}
			} else {
				DebugLog.assertCondition(false);
			}
		}
		return ret;
	}

	/**
	 * Sends a delete request for the Vnote with the given UID.
	 * 
	 * @param uid
	 *            the valid UID of the Vnote being deleted.
	 * @param bucket
	 *            the Vnote Folder.
	 */
	public final void sendDelete(final int uid, final int bucket) {
		final StringBuffer filename = new StringBuffer();
		if (!buildName(uid, bucket, 1, filename)) {
			// no file name, nothing to send
		} else {
			final Payload request = new Payload();
			request.address = filename.toString();
			// The current time, cut to int, serves as the priority.
			request.priority = (int) Clock.currentTime();
			request.length = 0;
			request.data = null;
			store.sendPayload(request, 3);
		}
	}

	/**
	 * Sends an edit request for the Vnote with the given UID.
	 * 
	 * @param uid
	 *            the valid UID of the Vnote being edited.
	 * @param bucket
	 *            the Vnote Folder.
	 */
	public final void sendEdit(final int uid, final int bucket, int combinedFlag) {
		final StringBuffer filename = new StringBuffer();
		if (!buildName(uid, bucket, 0, filename)) {
			// no file name, nothing to send
		} else {
			final int[] buflen = new int[1];
			// The encoder reports the length through buflen, and that length goes into the
			// payload.
			final byte[] buf = new Encoder().encode(combinedFlag, buflen);
			final Payload request = new Payload();
			request.address = filename.toString();
			request.priority = (int) Clock.currentTime();
			request.length = buflen[0];
			request.data = buf;
			store.sendPayload(request, 3);
		}
	}

	public final void attach(VnotesService service) {
		store = DmService.getInstance();
		backend = service;
		// The handler field is set again after the constructor, which already stored the same
		// object in owner.
		listener = new SendCallback(this);
		listener.handler = this;
		DmService.getInstance().setHandler(listener);
	}
}
