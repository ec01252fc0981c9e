/*
 * Receives MMS notifications and messages and turns each retrieved message into a stored note, and
 * sends queued outbox notes back out over MMS. On the receive side, processNext works in a fixed
 * order. It first replays a message held back by a quota check, then sends the next queued
 * acknowledgement, and then fetches the pending notification after checking its size and free
 * space. processIncoming then files the result, hands it to the VTT or multiline service, or parks
 * it until space is freed. On the send side, sendPending takes the oldest outbox record and issues
 * a forward or full send request; acknowledge and releaseTimestamp coordinate through
 * currentTimestamp, lastTimestamp and pendingTimestamp. Transport results arrive through onMessage
 * and onEvent, network and push events through handleEvent, and self-addressed events 2949121,
 * 2949122 and 2949123 re-enter sendPending, processNext and the free-space check. The constructor,
 * then start, then enable must run in that order.
 */
package com.lanrerex.events;

import com.lanrerex.app.vnotes.LineInfo;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.blocking.NetManager;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.NumberCodec;
import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegrationException;
import com.lanrerex.integration.audio.Sound;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.mms.MmsAckQueue;
import com.lanrerex.mms.MmsConstants;
import com.lanrerex.mms.MmsContentPart;
import com.lanrerex.mms.MmsEvent;
import com.lanrerex.mms.MmsForwardReq;
import com.lanrerex.mms.MmsHandlerBase;
import com.lanrerex.mms.MmsMediaPart;
import com.lanrerex.mms.MmsMessage;
import com.lanrerex.mms.MmsNotification;
import com.lanrerex.mms.MmsNotifyResp;
import com.lanrerex.mms.MmsSendReq;
import com.lanrerex.mms.MmsUtils;
import com.lanrerex.mms.StateMachine;
import com.lanrerex.mms.codec.MmsCodec;
import com.lanrerex.prefs.PrefStore;
import com.lanrerex.util.StringUtil;
import com.lanrerex.vtt.VttService;

import java.util.Vector;

/**
 * Fields used but not declared here, such as pending, ackQueue, recvState, sendState,
 * retrieveState, networkState, configStore, mmsUtils and the three timestamps, are inherited from
 * MmsHandlerBase. recvState and sendState are the two machines every method below reads and moves.
 */
public final class NotificationProcessor extends MmsHandlerBase
		implements EventHandler {
	// protected data
	protected VnotesService mailStore;
	/**
	 * Set false by start and true only by enable. handleEvent acts on network events 12 and 13
	 * only while this is true.
	 */
	protected boolean active;
	/**
	 * Non-null only when Config.vttEnabled was set at start. While it is null, processIncoming
	 * never treats a message as a VTT notification and skips the VTT bridging branch.
	 */
	protected VttService vttClient = null;
	/**
	 * Status code saved when the quota check parks a message, so that processNext can replay
	 * processIncoming with the same code.
	 */
	protected int lastCode = 0;
	/**
	 * Holds a message parked by the quota check. While it is non-null, processNext replays it
	 * instead of doing anything else, until releaseMessage returns it to mmsUtils and clears it.
	 */
	protected MmsMessage pendingMessage = null;
	protected String lastId = null;

	// private data
	private EventManager dispatcher;
	private PrefStore prefs;
	/**
	 * Latched on the first network event 12 with code 1 and never cleared here. enable starts
	 * sending and receiving at once only when it is already set.
	 */
	private boolean firstNetUnblocked;
	/**
	 * True while an inbox notification 112 with value 1 is outstanding. Each place that raises it
	 * sets this flag, and each place that sends 112 with value 0 clears it, so raises and clears
	 * stay paired.
	 */
	private boolean ackPending;

	public static String FROM_NAME_KEY = "from-name";
	public static String IN_REPLY_TO_KEY = "in-reply-to";
	public static String DATE_CREATED_KEY = "date-created";
	public static String DATE_NOTIFIED_KEY = "date-notified";

	Clock clock;

	/**
	 * Only the state machines, processor state and ack queue exist after construction. dispatcher,
	 * mailStore and pending are assigned in start, so no other method may run before start.
	 */
	public NotificationProcessor() {
		super();

		processorState = new ProcessorState();
		ackQueue = new MmsAckQueue(this);
		recvState = new StateMachine(this);
		sendState = new StateMachine(this);
	}

	/**
	 * Orders null before any string, a shorter string before a longer one, and equal lengths by
	 * compareTo. For equal-width digit strings this matches numeric order: "99" against "100"
	 * gives -1 because length 2 is less than 3, where plain compareTo would give a positive
	 * result.
	 */
	private static int compareNullSafe(String left, String right) {
		int ret;

		if (left == null && right == null) {
			ret = 0;
		} else if (left == null) {
			ret = -1;
		} else if (right == null) {
			ret = 1;
		} else {
			int leftLength = left.length();
			int rightLength = right.length();

			if (leftLength < rightLength) {
				ret = -1;
			} else if (leftLength > rightLength) {
				ret = 1;
			} else {
				ret = left.compareTo(right);
			}
		}

		return ret;
	}

	/**
	 * Returns a play length derived from the content file, or 0. Types 1 and 2 always give 0. Type
	 * 18 is measured by walking its frames, types 21 and 22 are measured by MmsCodec, and any
	 * other type starts at 0. Every non-positive result then falls back to
	 * Sound.getPlaybackDuration; if that throws, the trace is printed and the earlier value is
	 * returned.
	 */
	public static long getMessageLength(String contentLocation, long type) {
		long ret;

		if ((type != 1L) && (type != 2L)) {
			if (type == 18L) {
				FileOps.getInstance();
				FileHolder fileHolder = new FileHolder();
				Counter counter = new Counter();

				// The whole file is read into one buffer sized by getSize. On any read error the
				// result is 0, and the file is closed in either case.
				if (FileOps.open(contentLocation, fileHolder) == 0) // File Opened Successfully
				{
					int err = FileOps.getSize(fileHolder, counter);
					byte[] buf = new byte[counter.value];

					if (err == 0) {
						err = FileOps.read(fileHolder, buf, counter);
					}
					if (err == 0) {
						int length = counter.value;
						long cnt = 0;
						// "#!AMR\n" header: count the frames, each 20 ms long
						if ((length >= 6) && (buf.length >= 6)
								&& ('#' == buf[0]) && ('!' == buf[1])
								&& ('A' == buf[2]) && ('M' == buf[3])
								&& ('R' == buf[4]) && (0x0A == buf[5])) {
							// Scanning starts right after the six header bytes. Each step reads
							// the type from the first byte of a frame, skips that many bytes and
							// counts one frame.
							int index = 6;
							while (index < length) {
								int count;
								// the frame type gives the frame size
								switch ((buf[index] & 0x78) >> 3) {
									case 0: {
										count = 13;
										break;
									}
									case 1: {
										count = 14;
										break;
									}
									case 2: {
										count = 16;
										break;
									}
									case 3: {
										count = 18;
										break;
									}
									case 4: {
										count = 20;
										break;
									}
									case 5: {
										count = 21;
										break;
									}
									case 6: {
										count = 27;
										break;
									}
									case 7: {
										count = 32;
										break;
									}
									case 8: {
										count = 6;
										break;
									}
									default: {
										count = -1;
										break;
									}
								}
								// Any type from 9 to 15 makes the whole file unreadable. cnt
								// becomes -1 and the result becomes -1, which is non-positive and
								// so takes the Sound fallback below.
								if (count < 0) {
									cnt = -1;
									break;
								}
								// Only index is checked before each step, so a last frame that
								// runs past the end of the data is still counted.
								index += count;
								++cnt;
							}
						}
						// A file without the header leaves cnt at 0, so the result is 0 and the
						// Sound fallback decides.
						ret = (cnt < 0) ? -1L : cnt * 20L;
					} else {
						ret = 0;
					}
					FileOps.close(fileHolder);
				} else {
					ret = 0;
				}
			}
			else if((type == 21L) ||
					(type == 22L))
			{
				ret = MmsCodec.lengthOf(contentLocation, type);
			} else {
				ret = 0;
			}
			// Covers the no-header, bad-frame, unread and unmeasured cases alike. The fallback
			// runs only for formats other than 1 and 2.
			if(0 >= ret)
			{
				try
				{
					ret = Sound.getPlaybackDuration(contentLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Builds a note from a retrieved message and routes it. If the store is over quota, the
	 * message is parked in state 13 and pending is kept. Otherwise the media is converted and
	 * renamed to a new note file, an acknowledgement is queued, and the note is bridged to VTT,
	 * bridged to the multiline service, or saved. Every path except the quota path ends by
	 * clearing pending, releasing any parked message and calling processNext.
	 */
	private void processIncoming(int code, MmsMessage message) {
		Logger.assertTrue(message.guid != null);
		Logger.assertTrue(message.status == 0
				|| message.status == 128);

		CursorVnote vnote = new CursorVnote();
		// Slot 1 keeps the receive time. Slot 0 takes the creation time, or the receive time when
		// no creation time was sent.
		vnote.getTimestamps()[1] = message.receivedTime;
		vnote.getTimestamps()[0] = (message.createdTime != 0) ? (long) message.createdTime
				: message.receivedTime;
		vnote.setTimestamp((long) message.date);
		vnote.setStatus(3);

		String fromName = message.fromName;

		if (StringUtil.isNotEmpty(fromName)) {
			vnote.setFromName(fromName);
		}

		if (message.from != null) {
			// An '@' after the first character makes the sender an email address, so "a@b" is an
			// email, while "@b" and "12345" are stored as phone numbers.
			if (message.from.indexOf('@') > 0) {
				vnote.setEmail(message.from);
			} else {
				vnote.setPhone(message.from);
			}
		}

		if (message.to != null) {
			vnote.setRecipients(message.to);

			if (VnoteManager.sharedLinesEnabled) {
				String address;

				// Only the first address of a comma list is considered: for "a,b" the address is
				// "a".
				int comma = message.to.indexOf(',');

				if (comma == -1) {
					address = message.to;
				} else {
					address = message.to.substring(0, comma);
				}

				boolean addressReused = false;
				// The first address is added as a shared line only if no existing line has exactly
				// that address, so repeated messages do not add duplicates.
				Vector lineInfos = mailStore.getSharedLines();
				if (lineInfos != null) {
					int count = lineInfos.size();
					for (int idx = 0; idx < count; ++idx) {
						LineInfo local = (LineInfo) lineInfos.get(idx);
						if (local.getAddress().equals(address)) {
							addressReused = true;
							break;
						}
					}

				}
				if (addressReused == false) {
					mailStore.addSharedLine(address);
				}
			}
		}

		if (message.header != null) {
			vnote.setHeader(message.header);
		}

		if (message.contentParts != null) {
			vnote.setPath(message.contentParts[0].path);
		}

		vnote.setGuid(message.guid);

		String vnoteId = vnote.getKey();
		// Config key 12800 is the created mark that getCreatedMark reads. It is overwritten with
		// the key of every incoming note, including notes that later go only to the bridges.
		configStore.storeString(12800, 0, vnoteId);

		if (message.payload != null) {
			vnote.setPayload(message.payload);
		}

		vnote.setCallerId(pending.contentLocation);

		boolean hasTranscript = false;

		if (message.transcript != null) {
			vnote.setTranscript(message.transcript);
			vnote.setTranscriptGuid(message.guid);
			hasTranscript = true;
		}

		// An async VTT notification is handed to the VTT service
		boolean isVttAsyncNotification = false;

		// Both prefix tests ignore case and compare only the stated prefix lengths. Either the
		// sender or the recipient matching is enough.
		if (vttClient != null
				&& ((vnote.getFromAddress() != null && vnote.getFromAddress()
						.regionMatches(true, 0, "vtt_notifications@", 0, 18))
				|| (vnote.getToAddress() != null && vnote.getToAddress()
						.regionMatches(true, 0, "+19997775214", 0, 12)))) {
			isVttAsyncNotification = true;
		}

		// Notes with a transcript and VTT notifications bypass the quota check. Every other
		// message is parked whenever the store reports the quota exceeded.
		if (!hasTranscript && !isVttAsyncNotification) {
			IntHolder error = new IntHolder();
			if (mailStore.isQuotaExceeded(error)) {
				// On a replay from processNext the message is already the parked one, so it is not
				// wrapped a second time.
				if (pendingMessage != message) {
					pendingMessage = MmsUtils.wrap(message);
				}

				lastCode = code;

				// The media file is moved to the fixed name "VN-OVERFLOW" once. processNext points
				// the replayed message at that name, and start deletes any leftover file with it.
				if ("VN-OVERFLOW".compareToIgnoreCase(message.mediaParts[0].data) != 0) {
					FileOps.getInstance();
					int ret = FileOps.rename(message.mediaParts[0].data, "VN-OVERFLOW");

					if (ret != 0) {
						Logger.assertWithMessage(false,
								"CM+VNM unable to rename to overflow");
						Logger.logError(28,
								"CM+VNM unable to rename to overflow", new Object[0]);
					}
				}

				// State 13 plus event 2949123 carrying pending.size hands control to handleEvent,
				// which frees space or resumes. Returning here leaves pending and the parked
				// message in place for the replay.
				recvState.setState(13);
				dispatcher.queueEvent(2949123, this, pending.size, 0);

				return;
			}
		}

		if (message.status != 255) {
			pending.complete();
		}

		Logger.assertTrue(message.mediaCount == 1);
		Logger.assertTrue(message.mediaParts != null);
		Logger.assertTrue(message.mediaParts[0].type != 0);
		Logger.assertTrue(message.mediaParts[0].length != 0);
		Logger.assertTrue(message.mediaParts[0].data != null);

		IntHolder error = new IntHolder();

		if ((message.mediaCount != 0) && (message.mediaParts != null)) {
			// Convert everything to a real charset here
			if ((message.mediaParts[0].type == 131073)
					|| (message.mediaParts[0].type == 131074)) {
				Counter length = new Counter(message.mediaParts[0].length);
				Counter format = new Counter(message.mediaParts[0].type);
				String data = MmsCodec.convertCharset(message.mediaParts[0].data, format,
						length);

				if ((data != null) && (0 != length.value)) {
					message.mediaParts[0].type = format.value;
					message.mediaParts[0].length = length.value;
					message.mediaParts[0].data = data;
				}
			}

			int type = 0;

			// Maps the MMS media type to the note format; an unlisted type leaves 0. sendPending
			// holds the inverse table for every format except 2, so keep the two in step.
			switch (message.mediaParts[0].type) {
			case 524289:
				type = 1;
				break;
			case 524290:
				type = 2;
				break;
			case 131073:
				type = 12;
				break;
			case 131074:
				type = 11;
				break;
			case 131075:
				type = 17;
				break;
			case 131076:
				type = 15;
				break;
			case 131077:
				type = 13;
				break;
			case 131078:
				type = 16;
				break;
			case 131079:
				type = 14;
				break;
			case 131080:
				type = 10;
				break;
			case 131081:
				type = 18;
				break;
			case 131082:
				type = 19;
				break;
			case 131083:
				type = 20;
				break;
			case 131084:
				type = 22;
				break;
			case 131085:
				type = 21;
				break;
			case 0:
				Logger.assertTrue(false);
				break;
			default:
				break;
			}

			vnote.setFormat((long) type);
			vnote.setSize((long) message.mediaParts[0].length);

			String fileName;
			try {
				// If no file name can be made, the message is still acknowledged with 129 and
				// handed to processReceivedVnote without a file. Pending is then cleared and the
				// next item is processed.
				fileName = mailStore.createFileName(vnote.getType(), error);
			} catch (IntegrationException e1) {
				e1.printStackTrace();

				ackQueue.add(pending.transactionId, 129, pending.ackData);

				mailStore.processReceivedVnote(vnote);
				pending.clear();

				releaseMessage();

				processNext();
				return;
			}

			vnote.setFileName(fileName);

			FileOps.getInstance();
			// A failed rename is only logged. The note keeps the new name and processing goes on.
			int ret = FileOps.rename(message.mediaParts[0].data, fileName);
			if (ret != 0) {
				Logger.assertWithMessage(false, "CM+VNM unable to rename file");
				Logger.logError(28,
						"CM+VNM unable to rename file", new Object[0]);
			}

			// Measured on the renamed file, so the conversion and rename above must come first.
			vnote.setDuration(getMessageLength(fileName, vnote.getType()));
		} else {
			Logger.logError(28, "CM+VNM no msg info", new Object[0]);
		}

		// The acknowledgement is queued before routing, so every branch below, bridged or saved,
		// gets a 129 acknowledgement sent by the next processNext.
		ackQueue.add(pending.transactionId, 129, pending.ackData);

		if (vttClient != null) {
			// A VTT notification is never saved as a note. Only formats 1 and 2 are passed to the
			// VTT service, and their file is deleted afterwards; other formats leave the file as
			// it is.
			if (isVttAsyncNotification) {
				Logger.logDebug(28,
						"Bridging async VTT notification from: "
								+ vnote.getFromAddress()
								+ " to VTT service");

				if (vttClient != null) {
					Logger.assertTrue(vnote.getFileName() != null);

					if (vnote.getType() == 1L) {
						Logger.logError(28,
								"VTT file type is not text/xml. File type: "
										+ vnote.getType(), new Object[0]);
					}

					if ((vnote.getType() == 2L) || (vnote.getType() == 1L)) {
						String fileName = vnote.getFileName();
						Logger.logDebug(28,
								"Processing VTT Async Notification msg, xml file name ="
										+ fileName);

						vttClient.handleAsyncNotification(fileName);
						FileOps.getInstance();
						FileOps.delete(fileName);
					}
				}

				pending.clear();

				releaseMessage();

				processNext();
				return;
			} else {
				// Messages addressed to this recipient prefix are saved with their sender fields
				// replaced by fixed values, and the phone field is emptied.
				if (vnote.getToAddress() != null
						&& vnote.getToAddress()
								.regionMatches(true, 0, "+19997775212", 0, 12)) {
					// Present the trial expiry notice as the message sender
					vnote.setEmail("vtt_expiry_notice@provider.example");
					vnote.setFromName("Trial expires in 2 days");
					vnote.setPhone("");
				}
			}
		}
		// An async Multiline notification is handed to the VVM Multiline service
		else if (VnoteManager.sharedLinesEnabled
				&& ((vnote.getFromAddress() != null && vnote.getFromAddress()
						.regionMatches(true, 0, "vvm_multiline_notifications@", 0, 28))
				|| (vnote.getToAddress() != null && vnote.getToAddress()
						.regionMatches(true, 0, "+19997775215", 0, 12))))
		{
			Logger.logDebug(
					28,
					"Bridging async VVM Multiline notification from: "
							+ vnote.getFromAddress() + " to VVM Multiline service");

			Logger.assertTrue(vnote.getFileName() != null);

			if (vnote.getType() == 1L) {
				Logger.logError(
						28,
						"VVM Multiline file type is not text/xml. File type: "
								+ vnote.getType(), new Object[0]);
			}

			if ((vnote.getType() == 2L)
					|| (vnote.getType() == 1L)) {
				String fileName = vnote.getFileName();
				Logger.logDebug(
						28,
						"Processing VVM Multiline Async Notification msg, xml file name ="
								+ fileName);

				mailStore.processMultilineNotification(fileName);
				FileOps.getInstance();
				FileOps.delete(fileName);
			} else {
				Logger.logDebug(28,
						"*** VVM Multiline Async Notification msg not processed.");
			}

			pending.clear();

			releaseMessage();

			processNext();
			return;
		}

		// On a save error the note file is deleted, so no orphan media stays behind.
		mailStore.saveVnote(vnote, error);

		if (error.value == 0) {
			mailStore.processReceivedVnote(vnote);
		} else {
			FileOps.getInstance();
			FileOps.delete(vnote.getFileName());
		}

		pending.clear();

		releaseMessage();

		processNext();
	}

	protected static short getRequestCode() {
		return 24729;
	}

	/**
	 * A non-zero recordId is first reported with callback 107. Then the oldest record in directory
	 * 1, the outbox, is deleted and reported with 101, so the next sendPending picks the following
	 * record. An empty outbox only logs.
	 */
	private void sendFromOutbox(int recordId) {
		if (recordId != 0) {
			mailStore.notifyCallback(107, recordId, 0L);
		}

		IntHolder error = new IntHolder();
		int count = mailStore.countVnotesInDir(1, error);

		if ((count > 0) && (error.value == 0)) {
			// Get first recordId
			int oldest = mailStore.getFirstDirRecordId(error);

			if (error.value == 0) {
				StoredMessage manager = mailStore.getDataManager(oldest,
						1, error);

				manager.delete(false, error);

				if (error.value == 0) {
					mailStore.notifyPlain(101, 1L, oldest);
				} else {
					Logger.logError(28, "Error del outbox", new Object[0]);
				}
			}
		} else {
			Logger.logError(28, "Outbox is empty", new Object[0]);
		}
	}

	public static void reset() {
	}

	/**
	 * The created mark is written in processIncoming. It is compared with the notified and from
	 * marks through compareNullSafe to decide when inbox notification 112 is raised or cleared,
	 * and drainQueues removes all three.
	 */
	private String getCreatedMark() {
		return configStore.getRawString(12800);
	}

	private String getNotifiedMark() {
		return configStore.getRawString(12801);
	}

	private String getFromMark() {
		return configStore.getRawString(12802);
	}

	/**
	 * Sends the oldest outbox record. If the same record is still being handled by acknowledge, it
	 * parks in state 9 instead. An empty outbox puts sendState in 1, the state onIdle restarts
	 * from.
	 */
	private void sendPending() {
		if (sendState.getState() == 3) {
			EventManager.removeTimers(2949121, (Object) this);

			int status = networkState.getHttpStatus();

			// HTTP 400, 403 or 404 from the network side saves the configuration before the next
			// attempt.
			if ((status == 400) || (status == 403) || (status == 404)) {
				ConfigStore.save();
			}
		}

		IntHolder error = new IntHolder();

		int count = mailStore.countVnotesInDir(1, error);

		if ((count == 0) || (error.value != 0)) {
			sendState.setState(1);
			return;
		}

		int oldest = mailStore.getFirstDirRecordId(error);
		if (error.value != 0) {
			Logger.logError(28,
					" err ret oldest v fr obox", new Object[0]);
			return;
		}

		StoredMessage manager = new StoredMessage();
		manager.load(oldest, error);

		if ((error.value != 0)) {
			return;
		}

		if(manager.getTimestamps()[0] == 0 ) {
			Logger.logError(28,
				" TIMESTAMP_OUT is not set", new Object[0]);
		}
		// currentTimestamp becomes the transaction key. It is formatted into transactionId here
		// and used again by acknowledge and shutdown to cancel the same transaction.
		currentTimestamp = (int) manager.getTimestamps()[0];

		// lastTimestamp is set by acknowledge. A match parks the send in state 9 with
		// pendingTimestamp set, until releaseTimestamp clears lastTimestamp and calls sendPending
		// again.
		if (currentTimestamp == lastTimestamp) {
			sendState.setState(9);
			pendingTimestamp = currentTimestamp;
		} else {
			sendState.setState(2);
			manager.getFileName();
			EventTask.post(new ProvisionEvent());

			String timestampString = NumberCodec.formatInt(currentTimestamp,
					true);

			// A record with a file name goes as a forward request that points at that stored
			// location; a record without one goes as a full send request. onMessage clears the
			// file name on codes 194 and 228, so the retry becomes a full send.
			if (manager.getFileName().equals("") != true) {
				Logger.assertTrue(manager.getTimestamps()[1] != 0);
				Logger.assertTrue(manager.getPartPath() != null);

				MmsForwardReq request = new MmsForwardReq();

				request.transactionId = timestampString;
				request.timestamp = (int) manager.getTimestamps()[0];
				// Only the bits in 0x2100 of the stored flags are carried into the request.
				request.flags = (int) (manager.getFlags() & 0x2100L);

				request.from = configStore.getAddress(0);

				request.messageSize = manager.getMessageSize();

				// The to list comes first, then the cc list, with a comma only when both are
				// non-empty. For example, to "a" and cc "b" give "a,b", while an empty to list and
				// cc "b" give "b".
				StringBuilder recipients = new StringBuilder();

				boolean recipientAdded = false;

				if ((manager.getToList() != null)
						&& (manager.getToList().length() != 0)) {
					recipients.append(manager.getToList());
					recipientAdded = true;
				}

				if ((manager.getCcList() != null)
						&& (manager.getCcList().length() != 0)) {
					if (recipientAdded) {
						recipients.append(',');
					}

					recipients.append(manager.getCcList());
				}

				request.recipients = recipients.toString();

				request.contentLocation = manager.getFileName();

				int status = mmsUtils.sendForward(request);
				Logger.assertWithMessage(status == 0,
						"kMmsSuccess == Send_MForwardReq");

				// A failed send is only reported to networkState; sendState stays at 2.
				if (status != 0) {
					networkState.reportError(status, 0, 0);
				}
			} else {
				MmsSendReq sendRequest = new MmsSendReq();

				sendRequest.transactionId = timestampString;
				sendRequest.timestamp = (int) manager.getTimestamps()[0];
				sendRequest.flags = (int) (manager.getFlags() & 0x2100L);

				sendRequest.from = configStore.getAddress(0);

				sendRequest.messageSize = manager.getMessageSize();

				StringBuilder recipients = new StringBuilder();

				boolean recipientAdded = false;

				if ((manager.getToList() != null)
						&& (manager.getToList().length() != 0)) {
					recipients.append(manager.getToList());
					recipientAdded = true;
				}

				if ((manager.getCcList() != null)
						&& (manager.getCcList().length() != 0)) {
					if (recipientAdded) {
						recipients.append(',');
					}

					recipients.append(manager.getCcList());
				}

				sendRequest.recipients = recipients.toString();
				sendRequest.expiry = manager.getPriority();

				sendRequest.subject = ((manager.getSubject() != "") ? manager
						.getSubject() : null);

				MmsContentPart part = new MmsContentPart();

				// A single content part is attached only when a part path is stored, and its size
				// is taken from timestamp slot 1.
				if ((manager.getPartPath() != null)
						&& (manager.getPartPath().equals("") != true)) {
					sendRequest.partCount = 1;
					part.kind = 1;
					part.size = (int) manager.getTimestamps()[1];
					part.path = manager.getPartPath();

					sendRequest.parts = new MmsContentPart[1];
					sendRequest.parts[0] = part;
				}

				sendRequest.version = 1;

				MmsMediaPart mediaPart = new MmsMediaPart();

				int type;

				switch ((int) manager.getType()) {
				case 1:
					type = 524289;
					break;
				case 10:
					type = 131080;
					break;
				case 11:
					type = 131074;
					break;
				case 12:
					type = 131073;
					break;
				case 13:
					type = 131077;
					break;
				case 14:
					type = 131079;
					break;
				case 15:
					type = 131076;
					break;
				case 16:
					type = 131078;
					break;
				case 17:
					type = 131075;
					break;
				case 18:
					type = 131081;
					break;
				case 19:
					type = 131082;
					break;
				case 20:
					type = 131083;
					break;
				case 21:
					type = 131085;
					break;
				case 22:
					type = 131084;
					break;
				default:
					Logger.assertTrue(false);
					type = -1;
					break;
				}

				mediaPart.type = type;
				mediaPart.length = (int) manager.getLength();
				mediaPart.data = manager.getData();

				// Mirrors the receive-side conversion for formats 131084 and 131085. The result is
				// applied only when it is non-null with a non-zero length.
				if ((mediaPart.type == 131084)
						|| (mediaPart.type == 131085)) {
					int length = mediaPart.length;
					Counter longLength = new Counter(length);
					int format = mediaPart.type;
					Counter longFormat = new Counter(format);
					String data = MmsCodec.convertCharsetWithFormat(
							mediaPart.data, longFormat, longLength);

					if ((data != null) && (0 != longLength.value)) {
						mediaPart.type = longFormat.value;
						mediaPart.length = longLength.value;
						mediaPart.data = data;
					}
				}

				sendRequest.mediaParts = new MmsMediaPart[1];
				sendRequest.mediaParts[0] = mediaPart;

				int status = mmsUtils.sendRequest(sendRequest, 0);
				Logger.assertWithMessage(status == 0,
						"kMmsSuccess == Send_MSendReq");

				if (status != 0) {
					networkState.reportError(status, 0, 0);
				}
			}
		}
	}

	/**
	 * Once the parked message is returned and the field is cleared, processNext stops replaying
	 * it.
	 */
	private void releaseMessage() {
		if (pendingMessage != null) {
			mmsUtils.release(pendingMessage);
			pendingMessage = null;
		}
	}

	@Override
	protected final int getBaseState() {
		return 0;
	}

	/**
	 * Shifts a token by 0x3210, so token 0 becomes 12816.
	 */
	@Override
	protected final int offsetCode(int token) {
		return token + 0x3210;
	}

	/**
	 * Records the note's slot-0 timestamp as lastTimestamp. If that is the send in flight in state
	 * 2, the transaction is cancelled and parked in state 9. When deleted is true, the send also
	 * moves to state 10 and event 2949121 is queued to resume sendPending. Returns 4 when the note
	 * cannot be read, else 0.
	 */
	public final int acknowledge(int id, boolean deleted) {
		int ret = 0;

		IntHolder error = new IntHolder();
		CursorVnote vnote = mailStore.getVnote(id, 1, error);

		if (error.value != 0) {
			ret = 4;
		} else {
			if(vnote.getTimestamps()[0] == 0 ) {
				Logger.logError(28,
					" TIMESTAMP_OUT is not set", new Object[0]);
			}
			lastTimestamp = (int) vnote.getTimestamps()[0];

			if (currentTimestamp == lastTimestamp) {
				if (sendState.getState() == 2) {
					error.value = mmsUtils.cancel(NumberCodec
							.formatInt(currentTimestamp, true), 0);

					Logger.assertTrue(error.value == 0);

					sendState.setState(9);
					pendingTimestamp = currentTimestamp;
				}

				if (deleted) {
					networkState.clearPending();

					if (sendState.getState() == 3) {
						EventManager.removeTimers(2949121, (Object) this);
					}

					sendState.setState(10);
					dispatcher.queueEvent(2949121, this, 0, 0);
				}
			}
		}

		return ret;
	}

	/**
	 * Events 0 and 1 drive the send side, 2, 3 and 4 drive the receive side. A negative timeout
	 * takes the failure path, 0 retries at once, and a positive value schedules a timer and waits
	 * in state 3 or 6. Any other event only asserts.
	 */
	@Override
	protected final void onEvent(int timeout, int event, int count) {
		switch (event) {
		case 0:
		case 1:
			if (sendState.getState() == 3) {
				EventManager.removeTimers(2949121, (Object) this);
			}

			if (timeout < 0) {
				sendFromOutbox(count);
				sendPending();
			} else if (timeout == 0) {
				sendPending();
			} else {
				sendState.setState(3);
				dispatcher.scheduleTimer(2949121, timeout, this);

				if (forceFailureNotice
						|| networkState.getNetwork().isAvailable()) {
					forceFailureNotice = false;

					// A non-zero count is reported with 104 and ends handling, skipping the age
					// check below.
					if (count != 0) {
						mailStore.notifyCallback(104, count, 0L);
						break;
					}
				}

				// Age of the current send in Clock.now units. Once it reaches config 12809
				// (default 86400) and is at most 1073741824, the oldest outbox record is marked
				// failed and reported with 105. Records already flagged 0x10000 are skipped.
				long limit = Clock.now() - currentTimestamp;

				if (limit >= configStore.getInt(
						12809, 0, 60 * 60 * 24) // Default 24 hours
						&& (limit <= 1073741824L)) {
					IntHolder error = new IntHolder();

					if (mailStore.countVnotesInDir(1, error) > 0
							&& error.value == 0) {
						int oldest = mailStore.getFirstDirRecordId(error);

						if (error.value == 0) {
							StoredMessage manager = mailStore
									.getDataManager(oldest, 1, error);
							if ((manager.getFlags() & 0x10000L) == 0L) {
								manager.markFailed(error);

								int status = networkState.getHttpStatus();

								mailStore.notifyCallback(105, status, limit);
							}
						}
					}
				}
			}
			break;
		case 2:
		case 3:
			if (recvState.getState() == 3) {
				EventManager.removeTimers(2949122, (Object) this);
			}

			if (timeout < 0) {
				mailStore.notifyCallback(109,
						retrieveState.getHttpStatus(), 0L);
				processNext();
			} else if (timeout == 0) {
				processNext();
			} else {
				recvState.setState(3);
				dispatcher.scheduleTimer(2949122, timeout, this);

				// Raised at most once until cleared. It is skipped when the created mark sorts
				// before the notified mark and the from mark does not pass it: created "5",
				// notified "7" and from "6" skip the notification.
				if (ackPending != true) {
					if (count != 0) {
						String lastNotified = getNotifiedMark();
						String lastFrom = getFromMark();

						if ((compareNullSafe(getCreatedMark(), lastNotified) < 0)
								&& (compareNullSafe(lastFrom, lastNotified) <= 0)) {
							break;
						}

						mailStore.notifyInbox(112, 1L, 0L);

						ackPending = true;
					}
				}
			}
			break;
		case 4:
			if (recvState.getState() == 6) {
				EventManager.removeTimers(2949122, (Object) this);
			}

			if (timeout < 0) {
				mailStore.notifyCallback(109,
						retrieveState.getHttpStatus(), 0L);

				processNext();
			} else if (timeout == 0) {
				processNext();
			} else {
				recvState.setState(6);
				dispatcher.scheduleTimer(2949122, timeout, this);

				if (ackPending != true) {
					if (count != 0) {
						String lastNotified = getNotifiedMark();
						String lastFrom = getFromMark();

						if ((compareNullSafe(getCreatedMark(), lastNotified) < 0)
								&& (compareNullSafe(lastFrom, lastNotified) <= 0)) {
							break;
						}

						mailStore.notifyInbox(112, 1L, 0L);

						ackPending = true;
					}
				}
			}
			break;
		default:
			Logger.assertTrue(false);
			break;
		}
	}

	@Override
	protected final void onMessage(int status, int notification, Object value) {
		// Notifications 1 and 6 carry send results, 2 carries retrieve status, 3 carries a
		// retrieved message and 7 signals completion. Notifications 4, 5, 8 and 9 are ignored, and
		// any other value only asserts.
		switch (notification) {
		case 1:
		case 6: {
			MmsEvent event = (MmsEvent) value;

			MmsCodec.init();

			// Code 128 saves the returned preference, drops the outbox head and sends the next
			// record.
			if (event.code == 128) {
				Logger.assertTrue(event.payload != null);

				if (event.key != null) {
					PrefStore.save(event.key, event.value);
				}

				sendFromOutbox(0);
				sendPending();
			} else if ((event.code == 194)
					|| (event.code == 228)) {
				IntHolder error = new IntHolder();
				int id = mailStore.getFirstDirRecordId(error);
				if (error.value == 0)
				{
					StoredMessage manager = mailStore.getDataManager(id,
							1, error);

					if (error.value == 0) {
						manager.setFileName("");
						manager.save(error);
						EventTask.post(new RetrieveEvent(id, currentTimestamp,
								manager.getFileName()));
					}
				}
				retrieveState.clearPending();
				networkState.clearPending();
				sendPending();
				break;
			}

			// After a send result, a receive waiting on its timer is rescheduled to fire after 1,
			// so retrieval resumes promptly.
			if ((recvState.getState() == 3)
					|| (recvState.getState() == 6)) {
				Logger.logDebug(28,
						"CM+VNM send ok - kick retrv");
				EventManager.removeTimers(2949122, (Object) this);
				dispatcher.scheduleTimer(2949122, 1, this);
			}
		}
			break;
		case 2: {
			MmsNotification note = (MmsNotification) value;

			int httpStatus = retrieveState.getHttpStatus();

			if (httpStatus == 401) {
				Logger.logDebug(28, "CM+VNM waiting pwd");
				break;
			}

			// From state 1, a retryable result waits in state 3 and a final one moves on to the
			// next item.
			if (recvState.getState() == 1) {
				if (note.retryable) {
					recvState.setState(3);
				} else {
					processNext();
				}
			} else {
				boolean waitingRecpt = (recvState.getState() == 3)
						|| (recvState.getState() == 6);

				if (!note.retryable || !waitingRecpt) {
					EventTask.post(new StateChangedEvent(recvState.getState(),
							httpStatus));

					if ((recvState.getState() != 2)
							&& (recvState.getState() != 3)
							&& (recvState.getState() != 5)) {
						recvState.getState();
					}

					// A receive that was waiting drops its timer and moves on to the next item.
					if ((recvState.getState() == 3)
							|| (recvState.getState() == 6)) {
						EventManager.removeTimers(2949122, (Object) this);
						processNext();

						boolean retainReceipt = ackRequired;
					}
				}
			}
		}
			break;
		case 3: {
			MmsMessage storeResponse = (MmsMessage) value;
			// The status is passed as the code so that a parked message replays with the same
			// value.
			processIncoming(status, storeResponse);
		}
			break;
		case 4:
		case 5:
		case 8:
		case 9:
			break;
		case 7: {
			Logger.assertTrue(value == null);
			Logger.assertTrue(status == 0);
			processNext();
		}
			break;
		default:
			Logger.assertTrue(false);
			break;
		}
	}

	@Override
	public final void handleEvent(int status, Object receiver, int info, int code) {
		switch (status) {
		case 12:
			if ((code == 1) && (firstNetUnblocked != true)) {
				firstNetUnblocked = true;
				Logger.logDebug(28, "CM+VNM 1st net unblk");
			}

			// Idle machines in state 0 are started. Waiting ones are retried at once only when
			// NetManager.notifyProvider returns true.
			if (active) {
				if (sendState.getState() == 0) {
					sendPending();
				}

				if (recvState.getState() == 0) {
					processNext();
				}

				if (sendState.getState() == 3) {
					NetManager.getInstance();
					if (NetManager.notifyProvider(
							MmsConstants.netTypes[0],
							networkState.getHttpStatus(), info)) {
						Logger.logDebug(28,
								"CM+VNM net-unblk retry send");
						EventManager.removeTimers(2949121, (Object) this);
						sendPending();
					}
				}

				if ((recvState.getState() == 3)
						|| (recvState.getState() == 6)) {
					NetManager.getInstance();
					if (NetManager.notifyProvider(
							MmsConstants.netTypes[0],
							retrieveState.getHttpStatus(), info)) {
						Logger.logDebug(28,
								"CM+VNM net-unblk retry recv");
						EventManager.removeTimers(2949122, (Object) this);
						processNext();
					}
				}
			}
			break;
		case 13:
			if (active == true) {
				if (sendState.getState() == 0) {
					sendPending();
				}

				if (recvState.getState() == 0) {
					processNext();
				}

				// Only network status 30 triggers the immediate retry of waiting sends and
				// receives.
				switch (networkState.getHttpStatus()) {
				case 30:
					if (sendState.getState() == 3) {
						Logger.logDebug(28,
								"CM+VNM net-connectivity retry send");
						EventManager.removeTimers(2949121, (Object) this);
						sendPending();
					}

					if ((recvState.getState() == 3)
							|| (recvState.getState() == 6)) {
						Logger.logDebug(28,
								"CM+VNM net-connectivity retry recv");
						EventManager.removeTimers(2949122, (Object) this);
						processNext();
					}
					break;
				default:
					break;
				}
			}
			break;
		case 53:
			if (info == 2) {
				// Only the low 16 bits choose the case. For example, 0x10600 masks to 1536 but
				// fails the full-code test below.
				int code2 = 0xFFFF & code;

				switch (code2) {
				case 4928: {
					EventTask.post(new PushEvent());

					if ((sendState.getState() == 3)
							&& networkState.isReady()) {
						EventManager.removeTimers(2949121, (Object) this);

						sendPending();
					} else if (sendState.getState() == 2) {
						networkState.retry();
					}

					boolean waitingReceipt = (recvState.getState() == 3)
							|| (recvState.getState() == 6);

					if (waitingReceipt && retrieveState.isReady()) {
						EventManager.removeTimers(2949122, (Object) this);
						processNext();
					} else if ((recvState.getState() == 2)
							|| (recvState.getState() == 5)) {
						retrieveState.retry();
					}
				}
					break;

				case 4896: {
					drainQueues();
				}
					break;

				case 1536: {
					// only the unmasked code forces the ack
					if (code == 1536) {
						IntHolder error = new IntHolder();

						// The forced acknowledgement uses Clock.now as its transaction id. It is
						// queued only when nothing is pending, no acknowledgement is queued and
						// the outbox is empty.
						if (!pending.hasPending() && !ackQueue.hasPending()
								&& (mailStore.countVnotesInDir(1, error) == 0)) {
							Logger.logDebug(28, "CM+VNM force ack for push refresh");
							ackQueue.add((int) Clock.now(), 129, "0");
							processNext();
						}
					}
				}
					break;

				case 12801: {
					if (ackPending) {
						String lastNotified = getNotifiedMark();
						String lastFrom = getFromMark();

						// Clears the indicator once the notified mark passes the created mark and
						// is at least the from mark. Notified "8", created "7" and from "8" clear
						// it.
						if ((compareNullSafe(lastNotified, getCreatedMark()) > 0)
								&& (compareNullSafe(lastNotified, lastFrom) >= 0)) {
							mailStore.notifyInbox(112, 0L, 0L);

							ackPending = false;
						}
					}
				}
					break;
				case 12802: {
					if (ackPending != true) {
						boolean replyRequested;

						String lastNotified = getNotifiedMark();
						String lastFrom = getFromMark();
						String lastCreated = getCreatedMark();

						// Raises the indicator only while a notification is pending and the from
						// mark sorts after both the created and the notified marks.
						replyRequested = pending.hasPending()
								&& (compareNullSafe(lastFrom, lastCreated) > 0)
								&& (compareNullSafe(lastFrom, lastNotified) > 0);

						if (replyRequested) {
							mailStore.notifyInbox(112, 1L, 0L);

							ackPending = true;
						}
					}
				}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		if (receiver == this) {
			switch (status) {
			case 2949121:
				sendPending();
				break;
			case 2949122:
				processNext();
				break;
			case 2949123: {
				// info carries the byte count queued with the event. With 500000 needed and 200000
				// free, autoDelete(300000) runs and recvState waits in 4, from which resumeIfIdle
				// continues. Over quota without a shortfall calls autoDelete(0).
				long amount = info;
				Logger.assertTrue(recvState.getState() == 13);

				IntHolder error = new IntHolder();

				long freeSpace = mailStore.getFreeSpace();

				if (amount > freeSpace) {
					recvState.setState(4);
					mailStore.autoDelete(amount - freeSpace);
				} else if (mailStore.isQuotaExceeded(error)) {
					recvState.setState(4);
					mailStore.autoDelete(0L);
				} else {
					processNext();
				}
			}
				break;
			default:
				// Ignore
				break;
			}
		}
	}

	/**
	 * Returns the lookup error code, or 4 when the note is not the one acknowledge recorded.
	 * Otherwise it clears lastTimestamp, and if that send was parked in state 9, it clears
	 * pendingTimestamp and resends.
	 */
	public final int releaseTimestamp(int id) {
		int ret = 0;

		IntHolder error = new IntHolder();
		mailStore.getDataManager(id, 1, error);

		if (error.value != 0) {
			ret = error.value;
		} else {
			CursorVnote vnote = mailStore.getVnote(id, 1, error);

			if(vnote.getTimestamps()[0] == 0 ) {
				Logger.logError(28,
					" TIMESTAMP_OUT is not set", new Object[0]);
			}

			if (vnote.getTimestamps()[0] != lastTimestamp) {
				ret = 4;
			} else {
				lastTimestamp = 0;

				if (vnote.getTimestamps()[0] == pendingTimestamp) {
					Logger.assertTrue(sendState.getState() == 9);

					Logger.assertTrue(currentTimestamp == pendingTimestamp);

					pendingTimestamp = 0;
					sendPending();
				}
			}
		}

		return ret;
	}

	/**
	 * Unregisters first so no further events arrive, then cancels any transaction still keyed by
	 * currentTimestamp, detaches from mmsUtils and drops the pending notification and the ack
	 * queue.
	 */
	public final void shutdown() {
		EventManager.removeHandler(2949120, this);

		if (currentTimestamp != 0) {
			mmsUtils.cancel(NumberCodec.formatInt(currentTimestamp, true), 0);
		}

		mmsUtils.detach(this, 0);

		pending.shutdown();
		ackQueue.clear();
	}

	/**
	 * State 4 is set while waiting for autoDelete to free space.
	 */
	public final void resumeIfIdle() {
		if (recvState.getState() == 4) {
			processNext();
		}
	}

	/**
	 * Posts the send state. If a send is waiting in state 3, its timer is dropped,
	 * forceFailureNotice is set for the next onEvent and the record is sent again.
	 */
	public final void onSendComplete() {
		EventTask.post(new SendStateEvent(sendState.getState(), networkState
				.getHttpStatus()));

		if (sendState.getState() != 2) {
			sendState.getState();
		}

		if (sendState.getState() == 3) {
			EventManager.removeTimers(2949121, (Object) this);

			forceFailureNotice = true;

			sendPending();
		}
	}

	public final void onIdle() {
		if (sendState.getState() == 1) {
			sendPending();
		}
	}

	/**
	 * Drops every queued acknowledgement and pending notification. In-flight work is cancelled
	 * first: state 5 moves to 8 and state 2 moves to 7, each queuing event 2949122. Timers and
	 * queued events for the current state are removed, the three marks are cleared, and recvState
	 * resets to 1 unless it is 7, 8 or 0.
	 */
	@Override
	protected final void drainQueues() {
		super.drainQueues();

		while (ackQueue.hasPending()) {
			if (recvState.getState() == 5) {
				mmsUtils.cancel(ackQueue.name, 0);

				recvState.setState(8);
				dispatcher.queueEvent(2949122, this, 0, 0);
			}

			Logger.logWarning(28, "CM+VNM del ack "
					+ ackQueue.recordId + " " + ackQueue.name);

			ackQueue.removeHead();
		}

		while (pending.hasPending()) {
			if (recvState.getState() == 2) {
				mmsUtils.deleteFile(pending.contentLocation, 0);

				recvState.setState(7);
				dispatcher.queueEvent(2949122, this, 0, 0);
			}

			Logger.logWarning(28, "CM+VNM del n "
					+ pending.size + " " + pending.details
					+ " " + pending.ackData + " "
					+ pending.contentLocation);

			pending.clear();
		}

		if ((recvState.getState() == 3)
				|| (recvState.getState() == 6)) {
			EventManager.removeTimers(2949122, (Object) this);
		}

		if ((recvState.getState() == 11)
				|| (recvState.getState() == 12)) {
			EventManager.removeEvents(2949122, (Object) this);
		}

		if (recvState.getState() == 13) {
			EventManager.removeEvents(2949123, (Object) this);
		}

		if ((recvState.getState() != 7)
				&& (recvState.getState() != 8)
				&& (recvState.getState() != 0)) {
			recvState.setState(1);
		}

		configStore.remove(12802);
		configStore.remove(12801);
		configStore.remove(12800);
	}

	/**
	 * Collaborators, timestamps and flags are reset before the handler is registered. pending is
	 * created and loaded before the forced-ack check reads it, and the machines start receive at 0
	 * and send at 1.
	 */
	@Override
	public final void start() {
		super.start();

		dispatcher = EventManager.getInstance();
		mailStore = VnotesService.getInstance();

		if (Config.vttEnabled) {
			vttClient = VttService.getInstance();
		}

		prefs = PrefStore.getInstance();
		clock = Clock.getInstance();

		firstNetUnblocked = false;
		active = false;

		currentTimestamp = 0;
		lastTimestamp = 0;
		pendingTimestamp = 0;

		ackPending = false;

		dispatcher.addHandler(2949120, this);

		pending = new PendingNotification(this);

		((PendingNotification) pending).load();
		ackQueue.setTag((short) 24730);

		recvState.init(0);
		sendState.init(1);

		mmsUtils.attach(this, 0);

		IntHolder error = new IntHolder();

		// In sandbox builds, config 12814 set to 1 and 12801 read as 0 with nothing queued and an
		// empty outbox queue a forced acknowledgement with status 252.
		if (BuildFlags.sandboxEnabled
				&& (configStore.getInt(12814, 0, 0) == 1)
				&& (configStore.getInt(12801, 0, 1) == 0)
				&& !pending.hasPending()
				&& !ackQueue.hasPending()
				&& (mailStore.countVnotesInDir(1, error) == 0)) {
			Logger.logDebug(28, "CM+VNM force ack");

			ackQueue.add(0, 252, "0");
		}

		MmsCodec.init();
		MmsCodec.setup();
		FileOps.getInstance();
		// Removes any overflow file left by a parked message.
		FileOps.delete("VN-OVERFLOW");
	}

	/**
	 * Requires both machines in state 0 and active unset. Work starts here only if the network has
	 * already been unblocked once; otherwise handleEvent starts it later.
	 */
	public final void enable() {
		Logger.assertTrue(!active);
		Logger.assertTrue(recvState.getState() == 0);
		Logger.assertTrue(sendState.getState() == 0);

		EventTask.post(new EnableEvent());

		active = true;

		if (firstNetUnblocked) {
			sendPending();
			processNext();
		}
	}

	/**
	 * Order of precedence: replay a parked message, then send the next queued acknowledgement in
	 * state 5, then go idle in state 1 when nothing is pending, and finally fetch the pending
	 * notification.
	 */
	protected final void processNext() {
		int status;

		if ((recvState.getState() == 3)
				|| (recvState.getState() == 6)) {
			EventManager.removeTimers(2949122, (Object) this);
			status = retrieveState.getHttpStatus();

			if ((status == 400) || (status == 403) || (status == 404)) {
				ConfigStore.save();
			}
		}

		if (pendingMessage != null) {
			// The parked message's media now lives in the overflow file renamed in
			// processIncoming.
			pendingMessage.mediaParts[0].data = "VN-OVERFLOW";
			processIncoming(lastCode, pendingMessage);
		} else {
			if (ackQueue.hasPending()) {
				recvState.setState(5);

				MmsNotifyResp response = new MmsNotifyResp();

				response.transactionId = ackQueue.name;
				response.data = ackQueue.data;
				response.recordId = ackQueue.recordId;

				// Without ackRequired the response status is left unset.
				if (ackRequired) {
					response.status = retrieveState.getSuccessCode();
				}

				EventTask.post(new PushNotifyEvent(response.transactionId));

				status = mmsUtils.sendNotifyResp(response, 0);
				Logger.assertWithMessage(status == 0,
						"kMmsSuccess == Send_MNotifyRespInd");

				if (status != 0) {
					retrieveState.reportError(status, 0, 4);
				}
			} else if (!pending.hasPending()) {
				recvState.setState(1);

				if (ackPending) {
					mailStore.notifyInbox(112, 0L, 0L);

					ackPending = false;
				}
			} else {
				IntHolder diskFull = new IntHolder();

				// An oversized notification is refused with acknowledgement 255, dropped, and
				// followed by event 2949122 so the queue keeps moving.
				if (pending.size > 700000) { // Notification of message size >
												// 700K
					Logger.logError(28, "CM+VNM n-ind msg size "
							+ pending.size, new Object[0]);

					recvState.setState(12);
					ackQueue.add(pending.transactionId, 255, pending.ackData);
					retrieveState.clearPending();
					pending.clear();
					dispatcher.queueEvent(2949122, this,
							0, 0);
				} else if (pending.size > mailStore.getFreeSpace()) {
					recvState.setState(13);
					dispatcher.queueEvent(2949123, this,
							pending.size, 0);
				} else {
					// State 2 marks a retrieve in flight; a failed request is reported to
					// retrieveState.
					recvState.setState(2);

					EventTask.post(new GetRequestEvent(pending.contentLocation));

					status = mmsUtils.sendGetRequest(pending.contentLocation, 0);
					Logger.assertWithMessage(status == 0,
							"kMmsSuccess == Send_GetRequest");

					if (status != 0) {
						retrieveState.reportError(status, 0, 2);
					}
				}
			}
		}
	}
}
