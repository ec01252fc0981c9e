/*
 * Implements each MessageFactory hook by constructing one record and returning it. Every method
 * ignores its index argument and forwards the remaining arguments, sometimes under other names, to
 * that record's constructor. The records built include ones defined alongside it, such as
 * SendFailMessage, NewIndicationMessage and AckDoneMessage, as well as others like SendDelayLog
 * and PutConfirm.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.mms.MessageFactory;

public final class VnotesMessageFactory extends MessageFactory {

	@Override
	public final MetricRecord createSendMessage(final int index, final int groupIndex) {
		// Only groupIndex reaches the record.
		return new SendDelayLog(groupIndex);
	}

	@Override
	public final MetricRecord createQueueSendMessage(final int index, final int startIndex, final int endIndex) {
		return new RetrieveQueueLog(startIndex, endIndex);
	}

	@Override
	public final MetricRecord createTimedMessage(final int index, final int aoi, final int dirID, final int nsent) {
		// aoi, dirID and nsent become the folder, index and third value of SendFailMessage.
		return new SendFailMessage(aoi, dirID, nsent);
	}

	@Override
	public final MetricRecord createFullMessage(final int index, final int date, final int from,
			final int priority, final int dirID, final String msgId,
			final String subject) {
		// Argument order shifts: date becomes the folder, from the index, priority the status,
		// dirID the size, msgId the sender and subject the subject.
		return new NewIndicationMessage(date, from, priority, dirID, msgId,
				subject);
	}

	@Override
	public final MetricRecord createNamedMessage(final int index, final int from,
			final int dirId, final int nack, final String basename) {
		// from becomes the folder, dirId the index, nack code31 and basename the reason.
		return new RetrieveFailMessage(from, dirId, nack, basename);
	}

	@Override
	public final MetricRecord createStringMessage(final int index, final int from,
			final int dirID, final String msgId) {
		// from is stored as the folder and dirID as the index, with msgId as the reason.
		return new AckFailMessage(from, dirID, msgId);
	}

	@Override
	public final MetricRecord createTextMessage(final int index, final int from, final String msgId) {
		return new NotifyIndication(from, msgId);
	}

	@Override
	public final MetricRecord createExtendedTextMessage(final int index, final int from,
			final String basename, final int dirId, final String msgId) {
		return new ReceiveConfirm(from, basename, dirId, msgId);
	}

	@Override
	public final MetricRecord createFlaggedMessage(final int index, final int dirId,
			final boolean deleteAfterFetch, final int nack, final int from) {
		return new PutConfirm(dirId, deleteAfterFetch, nack, from);
	}
	
	@Override
	public final MetricRecord createAckMessage(final int index, final int from) {
		return new RetrieveDelayLog(from);
	}

	@Override
	public final MetricRecord createTimedAckMessage(final int index, final int startIndex,
			final int endIndex) {
		return new SendQueueLog(startIndex, endIndex);
	}
	
	@Override
	public final MetricRecord createNamedAckMessage(final int index, final int dirID,
			final String ackId) {
		// dirID is stored as the index and ackId as the name of a DuplicateMessage, which logs at
		// error level.
		return new DuplicateMessage(dirID, ackId);
	}
	
	@Override
	public final MetricRecord createStartMessage(final int index, final int dirId) {
		return new RetrieveAckLog(dirId);
	}
	
	@Override
	public final MetricRecord createStopMessage(final int index, final int result) {
		// result is passed straight through as the status to log.
		return new AckDoneMessage(result);
	}
}
