/*
 * Runs MMS transactions for up to four client sessions, one per queue index, with at most one
 * network request in progress at a time. Sessions register with registerClient. They then queue
 * get, send, notify-response or forward requests, and the send-type requests are first encoded
 * into byte buffers by PduWriter. Only the head of requestQueue is active: startNextRequest starts
 * it, and finishTransaction, failReceive or abort end it through completeRequest, which starts the
 * next one. Response bytes reach receiveData in chunks, possibly over several calls, and build up
 * in currentRecv until the whole length has arrived. Parsed PDUs, together with results built from
 * pushed text, wait in pendingResults until events posted on the EventDispatcher come back through
 * handleEvent and dispatchToClient hands each one to its session.
 */
package com.lanrerex.mms;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.FlagHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.netmgr.CommandId;
import com.lanrerex.sms2.ParseResult;
import com.lanrerex.sms2.ParsedRecord;
import com.lanrerex.sms2.ScheduledMessage;
import com.lanrerex.sms2.SmsService;
import com.lanrerex.vnotes.VnotesService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extends QueueIds for isValidIndex and queueNames, and implements EventListener so that the
 * events it posts to itself are handled in handleEvent.
 */
public final class MmsService extends QueueIds implements EventListener {

	/**
	 * The method creates a singular instance of MMS.
	 * 
	 * @return a single instance of MMS Engine.
	 */
	public static MmsService getInstance() {
		// Lazy creation with no locking. The instance is stored before its collaborators are
		// wired, so a getInstance call made during the rest of this setup gets this same object
		// instead of building a second one.
		if (instance == null) {
			DebugLog.logDebug(SUBSYSTEM, "Creating MmsService instance");
			MmsService mms = new MmsService();
			MmsService.instance = mms;
			mms.connection = ConfigHost.getInstance();
			mms.eventBus = EventDispatcher.getInstance();
			mms.fileStore = FileOperations.getInstance();
			mms.state = STATE_IDLE;
			// Registers under 851968 on the dispatcher so that handleEvent receives the service's
			// events.
			mms.eventBus.addListener(851968, mms);
			mms.reader = new PduReader();
			mms.writer = new PduWriter();
			mms.sender = new MmsTransactionHandler();
			mms.pendingResults = new EventQueue(mms);
			mms.requestQueue = new RequestQueue(mms);
			mms.reader.reset();
			mms.writer.fileStore = FileOperations.getInstance();
			mms.sender.init();
			// Removes the temporary PDU files at startup so that no leftover content is mixed into
			// a new receive. Parts of a received message are named "MM-" plus their count in hex,
			// so the first two parts share these names.
			FileOperations.deleteFile(PDU_COMBINED);
			FileOperations.deleteFile(PDU_CONFSEG0);
			FileOperations.deleteFile(PDU_CONFSEG1);
			// The push handler is built with this service and also targets it.
			mms.pushHandler = new StringFilterListener(mms);
			mms.pushHandler.setTarget(mms);
		}
		return MmsService.instance;
	}

	/*
	 * Non-public definitions.
	 */

	protected static final int SUBSYSTEM = 33;

	private static final String PDU_COMBINED = "MM-TMP";
	private static final String PDU_CONFSEG0 = "MM-1";
	private static final String PDU_CONFSEG1 = "MM-2";
	/**
	 * Upper bound checked by assertion each time receiveData completes a part; it is the largest
	 * count that still yields a distinct "MM-%x" name up to four hex digits.
	 */
	private static final int PART_MAXNUM = 65535;

	protected static final int STATE_IDLE = 0;

	/**
	 * Result type used for MmsQueueRequest entries. dispatchToClient passes these payloads on
	 * whatever the result code, and finds their client through the entry's uri.
	 */
	protected static final int MMSG_RETRY = 10;

	protected static MmsService instance = null;

	/**
	 * Only STATE_IDLE is assigned here; startNextRequest starts work only while state is at most
	 * STATE_IDLE, and stopGet and stopPost abort the head only in that state.
	 */
	protected int state;

	// Aliases for managers retrieved at startup
	private DeviceRecordStore connection = null;
	private EventDispatcher eventBus = null;

	/**
	 * Indexed by queue index, with four slots. A null slot means no session is registered and
	 * makes the request methods return 1202.
	 */
	protected AbstractMmsSession[] clients = new AbstractMmsSession[4];

	private PduReader reader = null;
	private PduWriter writer = null;

	protected MmsTransactionHandler sender = null;

	/**
	 * Non-null while a response is being assembled across receiveData calls; finishTransaction,
	 * receiveData itself and shutdown reset it to null.
	 */
	protected MessageWriter currentRecv = null;
	/**
	 * Non-null while the message parts of a posted request are being streamed page by page by
	 * continueSend.
	 */
	protected ChunkReader currentSend = null;

	/**
	 * Results waiting for delivery, in order. dispatchToClient always reads the first entry and
	 * then calls processNext.
	 */
	protected EventQueue pendingResults = null;
	protected RequestQueue requestQueue = null;

	protected StringFilterListener pushHandler = null;

	protected FileOperations fileStore = null;

	/**
	 * Frees a string of a dropped result. Java collects the strings itself, so nothing is left
	 * to do.
	 */
	protected static void releaseString() {
	}

	/**
	 * Only drops the static reference without releasing anything; the next getInstance builds and
	 * wires a fresh service.
	 */
	public static void reset() {
		MmsService.instance = null;
	}

	/**
	 * Does not remove the head. It only starts it, and the entry stays queued until
	 * completeRequest drops it. Entries with a name go to sender.startSend. Entries without a name
	 * carry a prepared buffer that is loaded into the handler, then handed on by posting 917505 to
	 * its scheduler.
	 */
	private void startNextRequest() {
		if (state > STATE_IDLE) {
			return;
		}
		if (requestQueue.size() == 0) {
			return;
		}
		PendingRequest req = (PendingRequest) requestQueue.firstElement();
		if ((req.name != null) && (req.name.length() > 0)) {
			sender.startSend(req.name, req.tag, req.handler);
		} else {
			// Hand the buffered PDU to the transaction handler and start posting it.
			MmsTransactionHandler handler = sender;
			DebugLog.assertCondition(req.data != null);
			DebugLog.assertCondition(req.dataOffset > 0);
			DebugLog.assertCondition(req.dataLength > 0);
			DebugLog.assertCondition(QueueIds.isValidIndex(req.tag));
			// The handler must be idle and emptied by the previous request before it is loaded, or
			// the buffered data of two requests would be mixed.
			DebugLog.assertCondition(!handler.busy);
			DebugLog.assertCondition(handler.pendingData == null);
			DebugLog.assertCondition(handler.totalSize == 0);
			DebugLog.assertCondition(handler.contentSize == 0);
			MetricRecord.submit(new PostEvent(req.tag, req.dataOffset, req.dataLength));
			handler.mode = 1;
			handler.pendingData = req.data;
			handler.totalSize = req.dataOffset;
			handler.contentSize = req.dataLength;
			handler.queueIndex = req.tag;
			handler.trace = req.handler;
			handler.busy = true;
			handler.scheduler.postEvent(917505, null, 0, 0);
			// A request with message parts also gets a ChunkReader, so that continueSend can
			// stream the part files after the buffered headers.
			if (req.chunks != null) {
				currentSend = new ChunkReader(this, req.chunks, req.chunkCount);
			}
		}
	}

	/**
	 * Wraps the schedule data in an MmsQueueRequest of type MMSG_RETRY and posts 851970 with no
	 * client. dispatchToClient then finds the session by matching the uri against the queue names,
	 * and the type argument arrives there as the result code.
	 */
	private void sendResponse(int type, int id, ParseResult record) {
		ScheduledMessage sch = (ScheduledMessage) record;
		// A null or empty text becomes "", so the uri compared later in dispatchToClient is never
		// null.
		String url = (sch.text == null || sch.text.length() <= 0) ? "" : sch.text;
		MmsQueueRequest resp = new MmsQueueRequest();
		resp.timestamp = sch.deliveryTime;
		resp.priority = sch.priority;
		resp.retries = sch.delay;
		resp.uri = url;
		resp.id = id;
		pendingResults.enqueue(MMSG_RETRY, resp);
		eventBus.postEvent(851970, null, type, 0);
	}

	/**
	 * Fields wired by getInstance stay null on an object built directly here, so the request and
	 * event methods need the object made by getInstance.
	 */
	public MmsService() {
		// publicly accessible constructor only called via static create
	}

	/**
	 * Only commands of the form '8' plus a digit 0 to 3 are handled; they remove configuration key
	 * 4896 plus that digit. For example, "82" removes 4898 and returns true. Any other command
	 * returns false, and an empty command throws StringIndexOutOfBoundsException from charAt(0).
	 */
	protected final boolean handleCommand(String command) {
		boolean retval = false;
		switch (command.charAt(0)) {
		case '8':
			if (command.length() >= 2) {
				// Subtracting '0' gives the digit's value. A non-digit such as 'a' gives 49 and
				// fails the range check.
				int which = command.charAt(1) - '0';
				if (which >= 0 && which < 4) {
					DebugLog.logInfo(SUBSYSTEM, "CM+MMq rm URL " + which);
					connection.remove(4896 + which);
					retval = true;
				}
			}
			break;
		default:
			// no default case
		}
		return retval;
	}

	/*
	 * MmsClient methods.
	 */

	public final int registerClient(AbstractMmsSession ifs, int type) {
		// Returns 0 on success, 1200 for a null session or an invalid index, and 1201 when the
		// slot already holds a session; a slot holds one session at a time.
		int status = 0;
		if ((ifs == null) || (!QueueIds.isValidIndex(type))) {
			DebugLog.logError(SUBSYSTEM, "MMS reg bad param");
			status = 1200;
		} else if (clients[type] != null) {
			DebugLog.logError(SUBSYSTEM, "MMS reg dup");
			status = 1201;
		} else {
			clients[type] = ifs;
		}
		return status;
	}

	public final int unregisterClient(AbstractMmsSession ifs, int type) {
		int status = 0;
		if ((ifs == null) || (!QueueIds.isValidIndex(type))) {
			DebugLog.logError(SUBSYSTEM, "MMS unreg bad param");
			status = 1200;
		} else {
			// The slot is cleared even when it holds a different session; the mismatch is only
			// logged.
			if (clients[type] != ifs) {
				DebugLog.logError(SUBSYSTEM, "MMS reg dup");
			}
			clients[type] = null;
		}
		return status;
	}

	/**
	 * Queues a named entry for a retrieval by content location. The CommandId depends on the
	 * queue: type 0 gets 1, type 2 gets 3 and type 3 gets 2, while any other valid type queues a
	 * null CommandId.
	 */
	public final int getRequest(String contentLoc, int type) {
		int status = 0;
		if ((contentLoc == null) || (!QueueIds.isValidIndex(type))) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS getreq bad param");
			status = 1200;
		} else if (clients[type] == null) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS getreq cl not reg");
			status = 1202;
		} else {
			MetricRecord.submit(new GetQueryEvent(contentLoc));
			DebugLog.logDebug(SUBSYSTEM, "CM+MMS " + state + " "
					+ requestQueue.peekName());
			CommandId http = null;
			switch (type) {
			case 0:
				http = new CommandId(1);
				break;
			case 2:
				http = new CommandId(3);
				break;
			case 3:
				http = new CommandId(2);
				break;
			default:
				// Unknown queue type.
				break;
			}
			requestQueue.addNamedEntry(contentLoc, type, http);
			// A size of one means the new entry is the head and nothing is in progress. Otherwise
			// the current head starts it later through completeRequest.
			if (requestQueue.size() == 1) {
				startNextRequest();
			}
		}
		return status;
	}

	/**
	 * Deletes the part files of a received message.
	 */
	public static void deleteStaleFiles(IncomingMessage re) {
		// A part whose existence check fails or reports no file is skipped. Delete statuses 0 and
		// 2 pass silently and any other status is only logged, so the loop always visits every
		// part.
		for (int i = 0; i < re.partCount; i++) {
			FlagHolder exists = new FlagHolder();
			if (FileOperations.fileExists(re.parts[i].name, exists) == 0
					&& exists.enabled) {
				int status = FileOperations.deleteFile(re.parts[i].name);
				if ((status != 2) && (status != 0)) {
					DebugLog.logWarning(SUBSYSTEM, "CM+MMS file err " + status + " delete "
							+ re.parts[i].name);
				}
			}
		}

	}

	/**
	 * Checks in this order: parameters, then registration, then sender, then transactionId plus at
	 * least one of subject, to or cc. Each failure returns its own status. Only the headers and
	 * the part count are encoded into the buffer here. The parts are measured but not written,
	 * because continueSend streams them from their files later.
	 */
	public final int postRequest(MmsSendRequest2 sm, int client) {
		int status = 0;
		if ((sm == null) || (!QueueIds.isValidIndex(client))) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS msendreq bad param");
			status = 1200;
		} else if (clients[client] == null) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS msendreq cl not reg");
			status = 1202;
		} else if ((sm.from == null)) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS msendreq from field missing");
			status = 1203;
		} else if ((sm.transactionId == null)
				|| ((sm.subject == null) && (sm.to == null) && (sm.cc == null))) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS msendreq field missing");
			status = 1000;
		} else {
			// The buffer is sized exactly from sizeOf plus sizeOfCount, so every field written
			// below has to be covered by those two sizes.
			int naive = PduWriter.sizeOf(sm);
			naive += PduWriter.sizeOfCount(sm.partCount);
			byte[] prev = new byte[naive];
			writer.begin(prev, naive);
			writer.writeHeader(140, 128);
			writer.writeText(152, sm.transactionId);
			writer.endHeaders();
			writer.writeText(133, sm.date);
			writer.writeNamed("date-created", sm.dateCreated);
			writer.writeNamed("flags", sm.flags);
			writer.writeFrom(sm.from);
			writer.writeNamed("from-name", sm.fromName);
			writer.writeNamed(sm.fromAddress, sm.fromType);
			writer.writeHeader(151, sm.subject);
			writer.writeHeader(130, sm.to);
			writer.writeHeader(129, sm.cc);
			writer.writeText(150, sm.bcc);
			writer.writeHeader(138, sm.contentClass);
			writer.writeLong(136, sm.expiry);
			writer.writeLong(135, sm.deliveryTime);
			writer.writeHeader(143, sm.messageClass);
			writer.writeHeader(148, sm.senderVisibility);
			writer.writeHeader(134, sm.deliveryReport);
			writer.writeHeader(144, sm.readReport);
			writer.writeHeader(156, sm.priority);
			writer.writeLong(157, sm.replyChargingDeadline);
			writer.writeText(159, sm.replyChargingSize);
			writer.writeText(158, sm.replyChargingId);
			writer.writeNamed("in-reply-to", sm.inReplyTo);
			writer.writeHeader(132, 163);
			writer.writePartCount(sm.partCount);
			// sim is the encoded size of all parts. Added to naive, it gives the full message
			// length queued with the entry.
			int sim = PduWriter.sizeOfParts(sm.parts, sm.partCount);
			MetricRecord.submit(new SendRequestEvent(naive, sim,
					sm.transactionId));
			DebugLog.logInfo(SUBSYSTEM, "CM+MMS %d %s", state, requestQueue.peekName());
			CommandId http = null;
			switch (client) {
			case 0:
				http = new CommandId(7);
				break;
			case 2:
				http = new CommandId(9);
				break;
			case 3:
				http = new CommandId(8);
				break;
			default:
				// Unknown queue type.
				break;
			}
			// Kind 1 makes receiveData expect a reply PDU of type 129, which parseProvisioningConf
			// parses. The CommandId mapping matches getRequest's pattern: queue 0 gets 7, 2 gets 9
			// and 3 gets 8.
			requestQueue.addDataEntry(prev, naive, naive + sim, sm.transactionId,
					sm.parts, sm.partCount, 1, client, http);
			if (requestQueue.size() == 1) {
				startNextRequest();
			}
		}
		return status;
	}

	/**
	 * Needs only contentId besides a registered client. The encoded PDU has no parts, so its data
	 * length equals the buffer size and no ChunkReader is created.
	 */
	public final int notifyRespInd(MmsDeliveryInd sm, int client) {
		int status = 0;
		if ((sm == null) || (!QueueIds.isValidIndex(client))) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mnotifyrespind bad param");
			status = 1200;
		} else if (clients[client] == null) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mnotifyrespind cl not reg");
			status = 1202;
		} else if (sm.contentId == null) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mnotifyrespind field missing");
			status = 1000;
		} else {
			int naive = PduWriter.sizeOf(sm);
			byte[] page = new byte[naive];
			writer.begin(page, naive);
			writer.writeHeader(140, 131);
			writer.writeText(152, sm.contentId);
			writer.endHeaders();
			writer.writeNamed("date-notified", sm.status);
			writer.writeNamed("retrieval-log", sm.uri);
			writer.writeHeader(149, sm.expiry);
			writer.writeHeader(145, sm.size);
			MetricRecord.submit(new NotifyResponseEvent(naive, sm.contentId));
			DebugLog.logInfo(SUBSYSTEM, "CM+MMS %d %s", state, requestQueue.peekName());
			CommandId http = null;
			switch (client) {
			case 0:
				http = new CommandId(4);
				break;
			case 2:
				http = new CommandId(6);
				break;
			case 3:
				http = new CommandId(5);
				break;
			default:
				// Unknown queue type.
				break;
			}
			// Kind 7 tells failReceive that no reply PDU is expected; in receiveData, any PDU that
			// does arrive for this kind is marked as a type mismatch.
			requestQueue.addDataEntry(page, naive, naive, sm.contentId, null, 0, 7,
					client, http);
			if (requestQueue.size() == 1) {
				startNextRequest();
			}
		}
		return status;
	}

	/**
	 * Always uses queue 0 and its session. Kind 6 makes receiveData expect reply type 138. Beyond
	 * postRequest's fields, recipients is also required.
	 */
	public final int forwardRequest(MmsForwardRequest fwd) {
		int status = 0;
		if ((fwd == null) || (!QueueIds.isValidIndex(0))) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mforwardreq bad param");
			status = 1200;
		} else if (clients[0] == null) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mforwardreq cl not reg");
			status = 1202;
		} else if ((fwd.transactionId == null)
				|| (fwd.from == null)
				|| ((fwd.subject == null) && (fwd.to == null) && (fwd.cc == null))
				|| (fwd.recipients == null)) {
			DebugLog.logError(SUBSYSTEM, "CM+MMS mforwardreq field missing");
			status = 1000;
		} else {
			int naive = PduWriter.sizeOf(fwd);
			byte[] prev = new byte[naive];
			writer.begin(prev, naive);
			writer.writeHeader(140, 137);
			writer.writeText(152, fwd.transactionId);
			writer.endHeaders();
			writer.writeText(133, fwd.date);
			writer.writeNamed("date-created", fwd.dateCreated);
			writer.writeNamed("flags", fwd.flags);
			writer.writeFrom(fwd.from);
			writer.writeNamed("from-name", fwd.fromName);
			writer.writeHeader(151, fwd.subject);
			writer.writeHeader(130, fwd.to);
			writer.writeHeader(129, fwd.cc);
			writer.writeLong(136, fwd.deliveryTime);
			writer.writeLong(135, fwd.expiry);
			writer.writeHeader(145, fwd.messageClass);
			writer.writeHeader(134, fwd.deliveryReport);
			writer.writeHeader(144, fwd.readReport);
			writer.writeText(131, fwd.recipients);
			MetricRecord.submit(new ForwardRequestEvent(naive,
					fwd.transactionId));
			DebugLog.logInfo(SUBSYSTEM, "CM+MMS %d %s", state, requestQueue.peekName());
			CommandId http = new CommandId(0);
			requestQueue.addDataEntry(prev, naive, naive, fwd.transactionId, null, 0,
					6, 0, http);
			if (requestQueue.size() == 1) {
				startNextRequest();
			}
		}
		return status;
	}

	/**
	 * Returns 0 even when nothing matched. When the idle head is a named get with the same type
	 * and name, the running transfer is aborted with code 80. Otherwise matching queued entries
	 * are removed with removeMatching.
	 */
	public final int stopGet(String name, int type) {
		int status = 0;
		if ((name == null) || name.equals("")) {
			DebugLog.logError(SUBSYSTEM, "mms stop get bad para");
			status = 1200;
		} else {
			DebugLog.logDebug(SUBSYSTEM, "MMS try stop get " + name);
			if (requestQueue.size() <= 0) {
				return status;
			}
			if ((state == STATE_IDLE)
					&& (((PendingRequest) requestQueue.firstElement()).tag == type)
					&& (((PendingRequest) requestQueue.firstElement()).name != null)
					&& ((((PendingRequest) requestQueue.firstElement()).name)
							.equals(name))) {
				sender.abortWithError(80);
			} else {
				requestQueue.removeMatching(name, type);
			}
		}
		return status;
	}

	/**
	 * The head is matched with case-sensitive equals and aborted. Otherwise the scan, which also
	 * covers the head, removes only the first entry with the same tag whose fallbackName matches
	 * ignoring case, then stops.
	 */
	public final int stopPost(String reqId, int tag) {
		int status = 0;
		if ((reqId == null) || reqId.equals("")) {
			DebugLog.logError(SUBSYSTEM, "mms stop post bad para");
			status = 1200;
		} else {
			MetricRecord.submit(new StopPostEvent(reqId));
			if (requestQueue.size() <= 0) {
				return status;
			}
			if ((state == STATE_IDLE)
					&& (((PendingRequest) requestQueue.firstElement()).tag == tag)
					&& (((PendingRequest) requestQueue.firstElement()).fallbackName != null)
					&& (((PendingRequest) requestQueue.firstElement()).fallbackName
							.equals(reqId))) {
				sender.abortWithError(80);
			} else {
				RequestQueue en = requestQueue;
				int length = en.size();
				for (int i = 0; i < length; i++) {
					PendingRequest req = (PendingRequest) en.get(i);
					if ((req.tag == tag) && (req.fallbackName != null)
							&& req.fallbackName.equalsIgnoreCase(reqId)) {
						en.remove(i);
						break;
					}
				}
			}
		}
		return status;
	}

	/**
	 * Used when a response carries no PDU. Kinds 7, 8 and 9 expect none, so they report status 0;
	 * any other kind reports 1003. The head is then dropped.
	 */
	public final void failReceive() {
		int status = 0;
		DebugLog.assertCondition(requestQueue.size() > 0);
		PendingRequest req = (PendingRequest) requestQueue.firstElement();
		DebugLog.assertCondition(QueueIds.isValidIndex(req.tag));
		DebugLog.assertCondition(currentRecv == null);
		MetricRecord.submit(new AckEvent(req.kind));
		switch (req.kind) {
		case 7:
		case 8:
		case 9:
			break;
		default:
			DebugLog.logError(SUBSYSTEM, "CM+MMS no pdu for recv type " + req.kind);
			status = 1003;
		}
		eventBus.postEvent(851971, clients[req.tag],
				status, req.kind);
		completeRequest(false);
	}

	/**
	 * Ends the transfer of the head request.
	 * 
	 * @param code
	 *            Result code; positive when the transfer failed.
	 * @param retry
	 *            Whether the request stays queued.
	 */
	public final void finishTransaction(int code, boolean retry) {
		// Unless the request is retried, the code must be positive. If a partial PDU has been
		// parsed, it is still queued for the client; otherwise only the failure code is posted.
		DebugLog.assertCondition(retry ? true : code > 0);
		DebugLog.assertCondition(requestQueue.size() > 0);
		PendingRequest req = (PendingRequest) requestQueue.firstElement();
		DebugLog.assertCondition(QueueIds.isValidIndex(req.tag));
		MetricRecord.submit(new TransmitFailEvent(code, retry, requestQueue.peekName()));
		// Only kind-3 requests, on retry, report the code to their session through onStateChanged.
		if (retry && req.kind == 3) {
			clients[req.tag].onStateChanged(code);
		}
		if (currentRecv == null) {
			if (!retry) {
				eventBus.postEvent(851971, clients[req.tag], code, req.kind);
			}
			completeRequest(retry);
		} else {
			if (currentRecv.pdu == null) {
				if (!retry) {
					eventBus.postEvent(851971, clients[req.tag], code, req.kind);
				}
			} else {
				pendingResults.enqueue(currentRecv.messageType, currentRecv.pdu);
				if (!retry) {
					eventBus.postEvent(851970, clients[req.tag], code, 0);
				} else {
					// On retry, no result event goes to the client. Posting 851969 makes
					// handleEvent call pendingResults.processNext on the just-queued PDU.
					eventBus.postEvent(851969, null, 0, 0);
				}
			}
			currentRecv = null;
			completeRequest(retry);
		}
	}

	/**
	 * Drops the head without posting any result event, then starts the next request.
	 */
	public final void abort() {
		completeRequest(false);
	}

	/**
	 * Sends one page of the current part. The page size is capped by configuration value 4867,
	 * with default 10240. The first page of a part also carries the part header, which counts
	 * against the cap. With the default cap, a 40-byte header and a 20000-byte file, the first
	 * page holds 40 + 10200 bytes. If ready is still set on the next call, that call sends the
	 * remaining 9800 with no header.
	 */
	public final void continueSend() {
		DebugLog.assertCondition(currentSend != null);
		DebugLog.assertCondition(currentSend.currentChunk != null);
		ChunkReader CR = currentSend;
		// Drops the page sent last time before a new one is built.
		if (CR.buffer != null) {
			CR.buffer = null;
		}
		int maxSize = connection.queryInt(4867, 0, 10240);
		int headerSize = 0;
		// First page of a part: the part's file is opened and its size must equal the part's
		// recorded length before any bytes are read.
		if (!(currentSend.ready)) {
			DebugLog.assertCondition(currentSend.chunkOffset == 0);
			boolean fileOK = true;
			CR = currentSend;
			DebugLog.assertCondition(CR.currentChunk.name.length() > 0);
			FlagHolder exists = new FlagHolder();
			DebugLog.assertCondition((FileOperations.fileExists(CR.currentChunk.name,
					exists) == 0) && exists.enabled);
			int sta = FileOperations
					.openFile(CR.currentChunk.name, CR.hashState);
			// Status 8 is logged as the file being already open; the session is told to flushRead
			// and the transfer is aborted with 1101.
			if (sta == 8) {
				DebugLog.logWarning(SUBSYSTEM, "CM+MMS " + CR.currentChunk.name + " already open");
				fileOK = false;
			} else {
				DebugLog.assertCondition(sta == 0);
				CR.ready = true;
				IntegerHolder fs = new IntegerHolder();
				DebugLog.assertCondition(FileOperations.getFileSize(CR.hashState, fs) == 0);
				DebugLog.assertCondition(fs.value == CR.currentChunk.length);
			}
			if (!fileOK) {
				PendingRequest req = (PendingRequest) requestQueue.firstElement();
				DebugLog.assertCondition(QueueIds.isValidIndex(req.tag));
				clients[req.tag].flushRead();
				sender.abortWithError(1101);
				return;
			}
			// The header is measured only on this first page, so later pages carry file data only.
			headerSize = PduWriter.sizeOfPart(currentSend.currentChunk);
			DebugLog.assertCondition(headerSize <= maxSize);
		}
		int bodySize = currentSend.currentChunk.length - currentSend.chunkOffset;
		int actualSize = headerSize + bodySize;
		int fileSize = bodySize;
		// The body is cut so that the header plus the body fits the cap exactly.
		if (actualSize > maxSize) {
			actualSize = maxSize;
			fileSize = maxSize - headerSize;
		}
		DebugLog.assertCondition(actualSize != 0);
		byte[] page = new byte[actualSize];
		writer.begin(page, actualSize);
		// The page is kept on currentSend until the next call clears it.
		currentSend.buffer = page;
		if (headerSize != 0) {
			writer.writePart(currentSend.currentChunk);
		}
		writer.writeData(currentSend.hashState, fileSize);
		// Push the chunk out over the open connection.
		MmsTransactionHandler handler = sender;
		DebugLog.assertCondition(page != null);
		DebugLog.assertCondition(actualSize > 0);
		DebugLog.assertCondition(handler.httpClient != null);
		MetricRecord.submit(new ContinuePostEvent(actualSize));
		handler.httpClient.setRequestBody(page, actualSize);
		handler.httpClient.resumeReceive();
		// chunkOffset advances by the file bytes only, because it counts positions in the part's
		// file.
		if (currentSend != null) {
			currentSend.advance(fileSize);
		}
	}

	public final int getState() {
		return state;
	}

	@Override
	public final void handleEvent(int type, Object obj, int code, int who) {
		switch (type) {
		case 851969:
			pendingResults.processNext();
			break;
		case 851970:
			dispatchToClient((AbstractMmsSession) obj, code, 0, true);
			break;
		case 851971:
			dispatchToClient((AbstractMmsSession) obj, code, who, false);
			break;
		default:
			// no default case
		}
	}

	/**
	 * Finishes the head request, dropping it unless it is to be retried, and
	 * starts the next one.
	 */
	private void completeRequest(boolean reenqueue) {
		// Only the head removal runs under requestQueue's lock. With reenqueue set, the head
		// stays, and startNextRequest restarts that same entry.
		synchronized (requestQueue) {
			DebugLog.assertCondition(requestQueue.size() > 0);
			MetricRecord.submit(new TransmitDoneEvent(reenqueue, requestQueue.peekName()));
			if (!reenqueue) {
				requestQueue.removeElementAt(0);
			}
		}
		// Clears currentSend so that the next request does not continue streaming the old
		// request's parts.
		if (currentSend != null) {
			currentSend = null;
		}
		startNextRequest();
	}

	/**
	 * Parses a chunk of the response to the head request.
	 * 
	 * @param src
	 *            Received bytes.
	 * @param addrOfs
	 *            Data offset.
	 * @param addrLen
	 *            Data length.
	 * @param fileLen
	 *            Total response length.
	 * @return Number of bytes consumed.
	 */
	public final int receiveData(byte[] src, int addrOfs, int addrLen, int fileLen) {
		// Can be called several times for one response. currentRecv.limit counts the bytes of
		// fileLen not yet accounted for. Unparsed bytes of a chunk are credited back and left out
		// of the return value. For example, with fileLen 1000, a first chunk of 400 with 30 left
		// unread sets limit to 630 and returns 370.
		DebugLog.assertCondition(src != null);
		DebugLog.assertCondition(addrOfs <= addrLen);
		DebugLog.assertCondition(fileLen > 0);
		DebugLog.assertCondition(requestQueue.size() > 0);
		PendingRequest req = (PendingRequest) requestQueue.firstElement();
		DebugLog.assertCondition(QueueIds.isValidIndex(req.tag));
		int availSize = addrLen;
		int consumed = 0;
		ObjectRef t = null;

		MetricRecord.submit(new ConfsegStartEvent(addrLen, fileLen));
		reader.setData(src, addrOfs, addrLen);
		if (currentRecv == null) {
			currentRecv = new MessageWriter(this, fileLen);
		}

		/*
		 * Consume (buffered) data if necessary.
		 */
		DebugLog.assertCondition(addrLen <= fileLen);
		// limit equals fileLen only before any bytes have been accounted for. That is the first
		// chunk, or a later call after an earlier one consumed nothing. The message-type header is
		// read only then.
		if (currentRecv.limit == fileLen) {
			consumed = reader.readTokenCode();
			if (140 == consumed) {
				consumed = reader.readTokenCode();
				currentRecv.pduType = consumed;
				reader.skipField();
				// Checks the reply type against the head's kind only when hasUnconsumed reports
				// false.
				if (!reader.hasUnconsumed()) {
					boolean TYPE_MATCH = false;
					int peerType = req.kind;
					DebugLog.assertCondition(currentRecv.pdu == null);
					DebugLog.assertCondition(currentRecv.messageType == 0);
					// Kind 1 expects 129, kind 3 expects 132 and kind 6 expects 138. Kinds 7 to 9
					// leave TYPE_MATCH false, so any PDU they receive counts as a mismatch.
					switch (peerType) {
					case 1:
						TYPE_MATCH = currentRecv.pduType == 129;
						break;
					case 3:
						TYPE_MATCH = currentRecv.pduType == 132;
						break;
					case 6:
						TYPE_MATCH = currentRecv.pduType == 138;
						break;
					case 7:
					case 8:
					case 9:
						break;
					default:
						DebugLog.assertCondition(false);
					}
					if (!TYPE_MATCH) {
						DebugLog.logError(SUBSYSTEM, "CM+MMS msg type 0x%02x for recv type %d",
								currentRecv.pduType, peerType);
						// pduType 0 sends the parse switch below to its default branch.
						// writeStatus 1002 is what the final result event carries.
						currentRecv.pduType = 0;
						currentRecv.writeStatus = 1002;
						reader.skipAll();
					}
				}
			} else {
				DebugLog.logError(SUBSYSTEM, "CM+MMS bad msg type header field name");
				currentRecv.pduType = 0;
				currentRecv.writeStatus = 1002;
				reader.skipAll();
			}
		} else {
			// Later chunks carry over the parser error recorded in closed. After an earlier error,
			// the whole chunk is skipped, but it is still counted against limit.
			reader.setHasError(currentRecv.closed);
			if ((currentRecv.writeStatus != 0) || currentRecv.closed) {
				reader.skipAll();
			}
		}
		// The whole chunk is deducted here; the unread remainder is added back after parsing.
		currentRecv.limit -= availSize;
		/*
		 * Parse buffered data into a PDU.
		 */
		switch (currentRecv.pduType) {
		case 129:
			parseProvisioningConf(1);
			break;
		case 132: {
			IncomingMessage notify = (IncomingMessage) currentRecv
					.createPdu(3);
			// Reads headers until a content-type header (132) sets contentType. A byte with the
			// top bit set is a coded header, a byte from 0x20 up starts a named text header, and a
			// lower byte makes the reader abort.
			while (reader.hasMore() && (notify.contentType == 0)) {
				consumed = reader.readByte();
				if ((consumed & 0x80) != 0) {
					switch (consumed) {
					case 130:
						notify.recipient = reader.appendString(notify.recipient);
						break;
					case 132:
						notify.contentType = reader.readTokenCode();
						DebugLog.assertCondition(notify.contentType == 163);
						break;
					case 133:
						notify.date = reader.readUint();
						break;
					case 134:
						notify.deliveryReport = reader.readTokenCode();
						break;
					case 137:
						// ObjectRef is an out-parameter: readEncodedString returns fromType and
						// leaves the name in t.value.
						t = new ObjectRef(null);
						notify.fromType = reader.readEncodedString(t);
						notify.fromName = (String) t.value;
						break;
					case 138:
						notify.contentClass = reader.readUintOrNull();
						break;
					case 139:
						notify.transactionId = reader.readString();
						break;
					case 141:
						notify.messageType = reader.readTokenCode();
						break;
					case 143:
						notify.reportAllowed = reader.readTokenCode();
						break;
					case 144:
						notify.readReport = reader.readTokenCode();
						break;
					case 150:
						notify.distribution = reader.readText();
						break;
					case 151:
						notify.subject = reader.appendString(notify.subject);
						break;
					case 152:
						notify.messageId = reader.readString();
						break;
					case 153:
						notify.replyCharging = reader.readTokenCode();
						break;
					case 154:
						notify.replyChargingId = reader.readText();
						break;
					case 156:
						notify.priority = reader.readTokenCode();
						break;
					case 157:
						notify.expiry = reader.readDateValue();
						break;
					case 158:
						notify.retrieveText = reader.readString();
						break;
					case 159:
						notify.status = reader.readUint();
						break;
					case 160:
						// The ObjectRef is seeded with the current fromAddressKind, so that
						// repeated address headers can update it and addresses keeps growing.
						t = new ObjectRef(notify.fromAddressKind);
						notify.addresses = reader.readAddressList(
								notify.addresses, t);
						notify.fromAddressKind = (Integer) t.value;
						break;
					case 161:
						t = new ObjectRef(notify.fromAddressKind);
						notify.addresses = reader.readValueList(
								notify.addresses, t);
						notify.fromAddressKind = (Integer) t.value;
						break;
					default:
						reader.skipValue();
					}
				} else if (consumed > 0x1f) {
					if (reader.matchText("date-created")) {
						notify.createdDate = (int) IdFormatter.parseLong(
								reader.readString(), true);
					} else if (reader.matchText("flags")) {
						notify.flags = (int) IdFormatter.parseLong(
								reader.readString(), true);
					} else if (reader.matchText("from-name")
							&& (notify.fromName == null)) {
						notify.fromName = reader.readString();
					} else if (reader.matchText("in-reply-to")) {
						notify.inReplyTo = reader.readString();
					} else if (reader.matchText("x-vtt-id")) {
						notify.vttId = reader.readString();
					} else {
						// Unknown named headers are skipped with skipInt followed by skipLongInt.
						reader.skipInt();
						reader.skipLongInt();
					}
				} else {
					reader.abort();
				}
				reader.skipField();
			}
			// lastOffset -1 means the value after the headers has not been read yet, so it is read
			// once, even across calls.
			if (reader.hasMore() && (currentRecv.lastOffset == -1)) {
				currentRecv.lastOffset = reader.readMaybeLength();
				reader.skipField();
			}
			// Read the message parts, storing each one in its own file.
			while (reader.hasMore()) {
				int index = notify.partCount;
				// The part at index has no entry yet, so the array grows by one and the old
				// entries are copied.
				if (currentRecv.pending == index) {
					if (notify.parts == null) {
						DebugLog.assertCondition(index == 0);
						notify.parts = new MmsLogEntry[1];
					} else {
						MmsLogEntry[] hr = new MmsLogEntry[index + 1];
						for (int i = 0; i < index; i++) {
							hr[i] = notify.parts[i];
						}
						notify.parts = hr;
					}
					notify.parts[index] = new MmsLogEntry();
					currentRecv.pending++;
				}
				if (currentRecv.readCount == 0) {
					currentRecv.readCount = reader.readPartHeaderLength();
					reader.skipField();
				}
				if (reader.hasMore() && (notify.parts[index].length == 0)) {
					notify.parts[index].length = reader.readPartDataLength();
					reader.skipField();
					currentRecv.writeCount = notify.parts[index].length;
				}
				if (reader.hasMore() && (notify.parts[index].offset == 0)) {
					notify.parts[index].offset = reader.readInteger(currentRecv.readCount);
					reader.skipField();
				}
				if (reader.hasMore()) {
					byte[] hr = null;
					DebugLog.assertCondition(currentRecv.writeCount != 0);
					int seg = currentRecv.writeCount;
					// t carries the most bytes wanted, and returns how many readBytes actually
					// delivered, which is then subtracted from writeCount.
					t = new ObjectRef(seg);
					hr = reader.readBytes(t);
					seg = (Integer) t.value;
					reader.skipField();
					IntegerHolder fs = new IntegerHolder(seg);
					currentRecv.writeToTemp(hr, fs);
					currentRecv.writeCount -= seg;
					// A part is complete: the count goes up, the writer state resets, and the
					// temporary file is renamed "MM-" plus the new count in hex. The first part
					// becomes "MM-1" and the sixteenth "MM-10".
					if (currentRecv.writeCount == 0) {
						notify.partCount++;
						currentRecv.reset();
						DebugLog.assertCondition(notify.partCount <= PART_MAXNUM);
						notify.parts[index].name = String.format("MM-%x",
								notify.partCount);
						currentRecv.renameTemp(notify.parts[index].name);
					}
				}
			}
			// Copy buffered PDU onto the pending list when complete.
			if (currentRecv.limit <= 0) {
				pendingResults.enqueue(3, notify);
				if (notify.messageType != 0
						&& ((notify.messageType & 0x70) >> 4) != 1) {
					DebugLog.logError(SUBSYSTEM, "CM+MMS r-conf vers unsupported");
					currentRecv.writeStatus = 1002;
				} else if ((notify.messageType != 0)
						&& (notify.date != 0)
						&& (notify.contentType != 0)) {
					if (reader.hasError()
							|| (reader.remainingUnread() > 0)
							|| (notify.partCount != currentRecv.pending)) {
						DebugLog.logError(SUBSYSTEM, "CM+MMS r-conf parse err");
						currentRecv.writeStatus = 1001;
					}
				} else {
					DebugLog.logError(SUBSYSTEM, "CM+MMS r-conf field missing");
					currentRecv.writeStatus = 1000;
				}
			}
			break;
		}
		case 138:
			parseProvisioningConf(6);
			break;
		default:
			DebugLog.assertCondition(currentRecv.pdu != null);
			DebugLog.assertCondition(currentRecv.pduType != 0);
		}
		/*
		 * Send results back to the bulk I/O layer.
		 */
		if (currentRecv.limit > 0) {
			consumed = reader.remainingUnread();
			availSize -= consumed;
			currentRecv.limit += consumed;
			currentRecv.closed = reader.hasError();
		} else {
			// A finished response with no PDU only happens after a type mismatch. It is reported
			// through 851971 with the kind, while a parsed PDU goes through 851970 and the result
			// queue.
			if (currentRecv.pdu == null) {
				DebugLog.assertCondition(currentRecv.writeStatus == 1002);
				eventBus.postEvent(851971, clients[req.tag],
						currentRecv.writeStatus, req.kind);
			} else {
				eventBus.postEvent(851970, clients[req.tag],
						currentRecv.writeStatus, 0);
			}
			currentRecv = null;
		}
		MetricRecord.submit(new ConfsegEndEvent(availSize));
		return availSize;
	}

	/**
	 * Parses a confirmation PDU into the current receive state.
	 * 
	 * @param retval
	 *            Result queue code.
	 */
	private void parseProvisioningConf(int retval) {
		// Shared by kind-1 replies (129) and kind-6 replies (138). retval is both the PDU kind
		// created and its result-queue type. Named headers fill whichever fields the code assigns
		// to them, whatever those fields are called.
		MmsSendRequest conf = (MmsSendRequest) currentRecv.createPdu(retval);
		while (reader.hasMore()) {
			int consumed = reader.readByte();
			if ((consumed & 0x80) != 0) {
				switch (consumed) {
				case 139:
					conf.from = reader.readString();
					break;
				case 141:
					conf.messageType = reader.readTokenCode();
					break;
				case 146:
					conf.expiry = reader.readTokenCode();
					break;
				case 147:
					conf.recipient = reader.readText();
					break;
				case 152:
					conf.to = reader.readString();
					break;
				default:
					reader.skipValue();
				}
			} else if (consumed > 0x1f) {
				if (reader.matchText("mo-sms-to")) {
					conf.contentType = reader.readString();
				} else if (reader.matchText("mo-sms-content")) {
					conf.subject = reader.readString();
				} else {
					reader.skipInt();
					reader.skipLongInt();
				}
			} else {
				reader.abort();
			}
			reader.skipField();
		}
		// Needs to, messageType and a non-zero expiry. When expiry is 0x80, from is also needed.
		// For example, expiry 0x81 with from null passes, while 0x80 with from null gives 1000.
		if (currentRecv.limit <= 0) {
			pendingResults.enqueue(retval, conf);
			if (conf.messageType != 0 && ((conf.messageType & 0x70) >> 4) != 1) {
				DebugLog.logError(SUBSYSTEM, "CM+MMS p-conf vers unsupported");
				currentRecv.writeStatus = 1002;
			} else if ((conf.to != null)
					&& (conf.messageType != 0)
					&& (conf.expiry != 0)
					&& ((conf.expiry != 0x80) || (conf.from != null))) {
				if (reader.hasError() || (reader.remainingUnread() != 0)) {
					DebugLog.logError(SUBSYSTEM, "CM+MMS p-conf parse err");
					currentRecv.writeStatus = 1001;
				}
			} else {
				DebugLog.logError(SUBSYSTEM, "CM+MMS p-conf field missing");
				currentRecv.writeStatus = 1000;
			}
		}
	}

	/**
	 * Hands a result to its client, looking the client up by queue name when
	 * none is given.
	 * 
	 * @param client
	 *            Session object, may be null.
	 * @param code
	 *            Result code.
	 * @param type
	 *            Result type; taken from the queued result when adv is set.
	 * @param adv
	 *            Whether the head of the result queue is delivered and consumed.
	 */
	private void dispatchToClient(AbstractMmsSession client, int code, int type,
			boolean adv) {
		MmsPdu pdu = null;
		if (adv) {
			DebugLog.assertCondition(pendingResults.size() > 0);
			QueueEntry nc = (QueueEntry) pendingResults.firstElement();
			DebugLog.assertCondition(nc.payload != null);
			type = nc.type;
			if ((type == MMSG_RETRY) || (code == 0)) {
				pdu = nc.payload;
			}
		}
		// try to find the client that dispatched this response from its HTTP
		// connection
		if (client == null) {
			DebugLog.assertCondition(pdu == null ? false : true);
			String cn = null;
			switch (type) {
			case 2:
				cn = ((MmsRetrieveConf) pdu).sender;
				break;
			case 4:
				cn = ((MmsAckInd) pdu).ackId;
				break;
			case 5:
				cn = ((MmsReadReport) pdu).reportId;
				break;
			case MMSG_RETRY:
				cn = ((MmsQueueRequest) pdu).uri;
				break;
			default:
				DebugLog.logError(SUBSYSTEM, "CM+MMS unk push " + type);
			}
			if (cn != null) {
				// The name is compared case-sensitively with queueNames[0] to queueNames[3], and
				// the first equal entry wins.
				for (int i = 0; i < 4; i++) {
					if (cn.equals(QueueIds.queueNames[i])) {
						client = clients[i];
						break;
					}
				}
				if (client == null) {
					DebugLog.logError(SUBSYSTEM, "CM+MMS cl '" + cn
							+ "' not reg");
				}
			}
		}
		// Send the result out to the client.
		if (client != null) {
			client.handleEvent(code, type, pdu);
		}
		if (adv) {
			pendingResults.processNext();
		}
	}
	
	/**
	 * Sets retry-after delay based on HTTP header received from server
	 * 
	 * @param index
	 *            session index.
	 * @param url
	 * 			  Echo url from response 
	 * @param retryAfter
	 *            Http reponse header containing the retry-after delay
	 *            The format has to be delay-seconds or HTTP-date
	 */
	public final void scheduleRetry(int index, String url, String retryAfter) {
		
		// A value of digits only is read as seconds. Anything else is parsed as a date in the form
		// "EEE, dd MMM yyyy HH:mm:ss zzz", using US locale and GMT, and the delay becomes that
		// time minus now, in whole seconds. "120" gives 120. "+120" is not all digits, fails the
		// date parse and stays -1.
		if (retryAfter == null || retryAfter.length() <= 0) {
			DebugLog.logError(SUBSYSTEM, "invalid retry-after");
			return;
		}
		
		boolean isSecond = true;
		int delay = -1;
		
		// check is decimal
		char[] retryAfterChars = retryAfter.toCharArray();
		for (int i = 0; i < retryAfterChars.length; ++i) {
			if (retryAfterChars[i] < '0' || retryAfterChars[i] > '9') {
				isSecond = false;
				break;
			}
		}
		
		if (isSecond) {
			// The long is cast to int, so a digit string beyond the int range keeps only its low
			// 32 bits.
			delay = (int) IdFormatter.parseLong(retryAfter, false);
		}
		else {
			// http date
			try {
				DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = dateFormat.parse(retryAfter);
				if (date != null) {
					delay = (int) (date.getTime() / 1000 - System
							.currentTimeMillis() / 1000);
				}
			} catch (Exception e) {
				// if parsing date fails, delay will be -1
				DebugLog.logError(SUBSYSTEM, "invalid retry-after "
						+ retryAfter);
			}
		}
		
		// Zero, negative (a date in the past) and failed values schedule nothing.
		if (delay > 0) {
			ScheduledMessage sebc = new ScheduledMessage(0, url);
			sebc.delay = delay;
			// index becomes the event code seen by the session. The id 1 separates this path from
			// the text paths, which use 2.
			sendResponse(index, 1, sebc);
		} else {
			// no positive delay, so nothing is scheduled
			DebugLog.logError(SUBSYSTEM, "CM+MMS ignore delay %d", delay);
		}
	}
	
	
	/**
	 * Handles a scheduling text.
	 * 
	 * @param url
	 *            Text to parse.
	 */
	public final void handleText(String url) {
		try {
			// Re-reads the string's bytes, in the platform default charset, as UTF-8. The catch
			// takes any exception, including the NullPointerException from a null url, and goes on
			// with url unchanged.
			url = new String(url.getBytes(), "utf-8");
		} catch (Exception e) {
			DebugLog.logDebug(SUBSYSTEM,
					"Cannot convert String to utf-8! using def encoding:" + e);
		}
		DebugLog.logDebug(SUBSYSTEM, "text in utf-8[" + url + "]");
		// Nothing is queued when the text does not parse.
		ParseResult parsed = ScheduledMessage.parse(url);
		if (parsed != null) {
			sendResponse(0, 2, parsed);
		}
	}

	public final void handleNotification(String user, String text) {
		String prefix1 = user;
		String prefix2 = text;
		// The converted text is used only if the user conversion below also succeeds; an exception
		// from either one leaves prefix2 as the original text.
		try {
			String converted = new String(prefix2.getBytes(), "utf-8");
			if (prefix1 != null) {
				prefix1 = new String(prefix1.getBytes(), "utf-8");
				String prefix3 = prefix1;
				int length = prefix3.length();
				int index = 0;
				for (int i = 0; i < length; i++) {
					if ((prefix3.charAt(i) >= '0' && prefix3.charAt(i) <= '9')) {
						continue;
					}
					index = i;
					break;
				}
				if (index > 0) {
					prefix3 = prefix3.substring(0, index);
				}
			}
			prefix2 = converted;

		} catch (Exception e) {
			DebugLog.logDebug(SUBSYSTEM,
					"Cannot convert String to utf-8! using def encoding:" + e);
		}
		MetricRecord.submit(new Utf8TextEvent(prefix2));
		ParseResult parsed = ParsedRecord.parse(prefix2);
		if (parsed != null) {
			VnotesService.getInstance();
			ParsedRecord result = (ParsedRecord) parsed;

			// Flag 1 marks the PDU as read and also triggers the follow-up schedule below.
			boolean quashed = result.hasFlag(1);

			String qid = "";
			String content = result.getKey();
			String payload = result.getPayload();
			// A non-empty payload prefixes the key and selects the queue. Payload "q" with key "k"
			// gives content "q.k" and qid "q"; without a payload, content is the key and qid is
			// "".
			if (payload != null && payload.length() > 0) {
				content = result.getPayload() + "." + content;
				qid = result.getPayload();
			}

			// In release builds, messages for queue 2 are dropped.
			if (!BuildConfig.debug && qid.equals(QueueIds.queueNames[2])) {
				DebugLog.logError(SUBSYSTEM,
								"Dropping message for QueueId:%s",
								qid);
			} else {
				MmsRetrieveConf pdu = new MmsRetrieveConf();
				pdu.status = ((int) result.getSequence());
				pdu.recipient = result.getKey();
				pdu.sender = qid;
				pdu.contentLocation = content;
				pdu.isRead = quashed;
				// Queued as type 2 with no session given, so dispatchToClient finds the session
				// through pdu.sender, the qid.
				pendingResults.enqueue(2, pdu);
				eventBus.postEvent(851970, null, 0, 0);
			}
			if (quashed) {
				int flash = (int) result.getFieldValue(1);
				// Field 2 defaults to 1 when flag 2 is absent. The schedule is stamped with the
				// current time in seconds.
				int existing = result.hasFlag(2) ? (int) result
						.getFieldValue(2) : 1;
				ScheduledMessage next = new ScheduledMessage((int) (System
						.currentTimeMillis() / 1000), result.getPayload(),
						flash, existing);
				sendResponse(0, 2, next);
			}
		}

	}

	/**
	 * Releases the service's registrations and pending work.
	 */
	public final void shutdown() {
		// Removes both listeners and saves each filled session slot. An active HTTP transfer is
		// aborted with code 80. A PDU still being received is queued, but then both queues are
		// cleared, so it is not delivered. The static instance stays set; reset clears it.
		EventDispatcher.removeListener(851968, this);
		MmsTransactionHandler mm = this.sender;
		EventDispatcher.removeListener(917504, mm);
		for (int i = 0; i < 4; i++) {
			if (mm.sessionSlots[i] != null) {
				mm.sessionSlots[i].saveToStore(i);
			}
		}
		if (mm.httpClient != null) {
			mm.abortWithError(80);
		}
		mm.httpFactory = null;

		SmsService.getInstance().removeListener(mm);
		if (currentRecv != null) {
			if (currentRecv.pdu != null) {
				pendingResults.enqueue(currentRecv.messageType, currentRecv.pdu);
			}
			currentRecv = null;
		}
		if (currentSend != null) {
			currentSend = null;
		}
		pendingResults.clear();
		requestQueue.clear();
	}

	/**
	 * Copy an incoming PDU and all its sub-structures.
	 * 
	 * @param ni
	 *            Source message.
	 * @return Copied message.
	 */
	public static IncomingMessage copyPdu(IncomingMessage ni) {
		// Every string is copied into a new String. The arrays are rebuilt at their full length
		// rather than partCount, so entries past partCount are copied as well, and null arrays
		// stay null.
		IncomingMessage retval = new IncomingMessage();
		retval.messageId = ni.messageId == null ? null : new String(
				ni.messageId);
		retval.messageType = (ni.messageType);
		retval.transactionId = ni.transactionId == null ? null : new String(
				ni.transactionId);
		retval.date = (ni.date);
		retval.createdDate = (ni.createdDate);
		retval.flags = (ni.flags);
		retval.fromType = ni.fromType == null ? null : new String(ni.fromType);
		retval.fromName = ni.fromName == null ? null : new String(ni.fromName);
		retval.fromAddressKind = (ni.fromAddressKind);
		retval.addresses = null;
		if (ni.addresses != null) {
			retval.addresses = new MmsPartInfo[ni.addresses.length];
			for (int count = 0; count < ni.addresses.length; count++) {
				retval.addresses[count] = new MmsPartInfo();
				retval.addresses[count].start = (ni.addresses[count].start);
				retval.addresses[count].end = (ni.addresses[count].end);
				retval.addresses[count].name = ni.addresses[count].name == null ? null
						: new String(ni.addresses[count].name);
			}
		}
		retval.subject = ni.subject == null ? null : new String(ni.subject);
		retval.recipient = ni.recipient == null ? null : new String(
				ni.recipient);
		retval.distribution = ni.distribution == null ? null : new String(
				ni.distribution);
		retval.contentClass = ni.contentClass;
		retval.reportAllowed = (ni.reportAllowed);
		retval.deliveryReport = (ni.deliveryReport);
		retval.readReport = (ni.readReport);
		retval.priority = (ni.priority);
		retval.expiry = (ni.expiry);
		retval.status = (ni.status);
		retval.retrieveText = ni.retrieveText == null ? null : new String(
				ni.retrieveText);
		retval.inReplyTo = ni.inReplyTo == null ? null : new String(
				ni.inReplyTo);
		retval.replyCharging = (ni.replyCharging);
		retval.replyChargingId = ni.replyChargingId == null ? null : new String(
				ni.replyChargingId);
		retval.contentType = (ni.contentType);
		retval.vttId = ni.vttId == null ? null : new String(ni.vttId);
		retval.partCount = (ni.partCount);
		retval.parts = null;
		if (ni.parts != null) {
			retval.parts = new MmsLogEntry[ni.parts.length];
			for (int count = 0; count < ni.parts.length; count++) {
				retval.parts[count] = new MmsLogEntry();
				retval.parts[count].offset = (ni.parts[count].offset);
				retval.parts[count].length = (ni.parts[count].length);
				retval.parts[count].name = ni.parts[count].name == null ? null
						: new String(ni.parts[count].name);
			}
		}
		return retval;
	}

}
