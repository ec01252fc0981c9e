/*
 * Plain value holder that carries a vnote's fields between callers and VnoteRecord2. createVnote
 * reads it, then writes back the id, flags, summary, mime guid, file order, parsed response and
 * possibly file type, while copyTo fills it from a loaded record. Strings start empty and numbers
 * at 0, so a fresh snapshot passes createVnote's check that the record id is 0. Setters store
 * references as given.
 */
package com.lanrerex.vnotes;

import com.lanrerex.response.ParsedResponse;

public final class VnoteSnapshot {

	/**
	 * Vnote flags.
	 */
	private long flags = 0;

	/**
	 * Vnote timestamps.
	 */
	private long[] timestamps = new long[6];

	/**
	 * Vnote duration.
	 */
	private long duration = 0;

	/**
	 * Vnote file type.
	 */
	private long fileType = 0;
	
	/**
	 * Vnote file size.
	 */
	private long fileSize = 0;
	
	/**
	 * Vnote filename
	 */
	private String filename = "";
	
	/**
	 * Must be 0 for createVnote to accept the snapshot; createVnote then sets it to the new row id
	 * or to the parent's id.
	 */
	private int recordId = 0;
	
	private String senderName = "";

	private String senderMdn = "";
	
	private String senderEmail = "";
	
	private String subject = "";
	
	private String recipientMdns = "";
	
	private String recipientEmails = "";
	
	/**
	 * createVnote ignores this value and uses its requestedDirection argument; copyTo fills it
	 * from the record.
	 */
	private int dirId = 0;
	
	private String previousSender = "";
	private String inReplyToGuid = "";
	private String inReplyToName = "";
	private String uri = ""; 
	/**
	 * Read by createVnote; copyTo does not write it back.
	 */
	private String guid = "";
	
	private String forwardToGuid = "";

	/**
	 * createVnote overwrites it only with a non-blank summary.
	 */
	private String txtSummary = "";

	/**
	 * x-VTT-ID
	 */
	private String vttId = "";

	/**
	 * Order of the file.
	 */
	private int fileOrder = 0;
	
	/**
	 * Transcribe rate.
	 */
	private int transcribeRate = 0;
	
	private String mimeGuid = "";
	
	/**
	 * Response parsed from the transcription file, passed through createVnote and copyTo; null
	 * until set.
	 */
	private ParsedResponse parsedVnote = null;

	/**
	 * Return the status bits as long.
	 * @return status 
	 */
	public final long getFlags() {
		return flags;
	}

	public final void setRecordId(int i) {
		recordId  = i;
	}

	public final void setFlags(long flags) {
		this.flags = flags;
	}

	public final void setParsedVnote(ParsedResponse parsedVnote) {
		this.parsedVnote = parsedVnote;
	}

	public final void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Keeps the given array itself, so later writes through either holder are seen by both.
	 */
	public final void setTimestamps(long[] timestamps) {
		this.timestamps = timestamps;
	}

	public final void setDirId(int dirId) {
		this.dirId = dirId;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * Returns the stored array, not a copy; createVnote stamps its direction timestamp into it.
	 */
	public final long[] getTimestamps() {
		return timestamps;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setFileOrder(int fileOrder) {
		this.fileOrder = fileOrder;
	}

	public final void setSenderMdn(String senderMdn) {
		this.senderMdn = senderMdn;
	}

	public final long getFileType() {
		return fileType;
	}

	public final void setFileType(long fileType) {
		this.fileType = fileType;
	}

	public final void setTranscribeRate( int transcribeRate ) {
		this.transcribeRate = transcribeRate;
	}

	public final void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final String getFilename() {
		return filename;
	}

	public final void setRecipientMdns(String recipientMdns) {
		this.recipientMdns = recipientMdns;
	}

	public final int getRecordId() {
		return recordId;
	}

	public final void setRecipientEmails(String recipientEmails) {
		this.recipientEmails = recipientEmails;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final void setPreviousSender(String previousSender) {
		this.previousSender = previousSender;
	}

	public final String getSenderMdn() {
		return senderMdn;
	}

	public final void setInReplyToGuid(String inReplyToGuid ) {
		this.inReplyToGuid = inReplyToGuid;
	}

	public final String getSenderEmail() {
		return senderEmail;
	}
	
	public final void setForwardToGuid(String forwardToGuid) {
		this.forwardToGuid = forwardToGuid;
	}
	
	public final String getSubject() {
		return subject;
	}

	public final void setInReplyToName(String inReplyToName) {
		this.inReplyToName = inReplyToName;
	}

	public final String getRecipientMdns() {
		return recipientMdns;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final String getRecipientEmails() {
		return recipientEmails;
	}

	public final void setGuid(String guid) { 
		this.guid = guid;
	}

	public final int getDirId() {
		return dirId;
	}

	public final void setTxtSummary(String txtSummary) {
		this.txtSummary = txtSummary;
	}

	public final String getPreviousSender() {
		return previousSender;
	}

	public final void setVttId(String vttId) {
		this.vttId = vttId;
	}

	public final String getInReplyToGuid() {
		return inReplyToGuid;
	}

	public final void setMimeGuid( String mimeGuid ) {
		this.mimeGuid = mimeGuid;
	}
	
	public final String getForwardToGuid() {
		return forwardToGuid;
	}
	
	public final String getInReplyToName() {
		return inReplyToName;
	}

	public final String getUri() {
		return uri;
	}
	
	public final String getGuid() {
		return guid;
	}

	public final String getTxtSummary() {
		return txtSummary;
	}

	/**
	 * A non-empty value makes createVnote set flag bit 0x20000 and keep the id for finding the
	 * parent vnote.
	 */
	public final String getVttId() {
		return vttId;
	} 

	public final int getFileOrder() { 
		return fileOrder;
	}

	public final int getTranscribeRate() {
		return transcribeRate;
	}
	
	public final String getMimeGuid() { 
		return mimeGuid;
	}
	
	public final ParsedResponse getParsedVnote() {
		return parsedVnote;
	}
}
