package com.lanrerex.app.vnotes;

/**
 * One vnote header row (columns 0 to 21 of an inbox row), as VnoteUtils.readVnoteRow fills it and
 * getVnoteValues writes it back.
 */
public final class FileBatch {
    public int id;
    public int dirId;
    public String senderName;
    public String senderMdn;
    public String senderEmail;
    public String subject;
    public String recipientMdns;
    public String recipientEmails;
    public String previousSender;
    public String guid;
    public String inReplyToGuid;
    public String inReplyToName;
    public String uri;
    public int status;
    public long outTimestamp;
    public long sentTimestamp;
    public long recvTimestamp;
    public long readTimestamp;
    public long replTimestamp;
    public long fwdTimestamp;
    public String forwardToGuid;
    public String txtSummary;
}
