/*
 * Fills a VttService from SAX callbacks, using a state machine kept in response.nextIndex and the
 * element nesting level kept in depth. startElement raises depth and starts a fresh text buffer.
 * Then, depending on the state, it switches to a new state for a recognised container element,
 * creates the object that will receive values, or copies attributes. characters appends text.
 * endElement copies the buffered text of a closing leaf element into the object for the current
 * state, restores the previous state when the container itself closes, and then lowers depth.
 * Element and attribute names become integer ids through response.tagIndex, so every case compares
 * ids. Root elements are recognised only while nextIndex is 0, and depth must start at 0 so that
 * the root is at level 1.
 */
package com.lanrerex.vtt;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

public final class XmlResponseHandler extends DefaultHandler
{
    /**
     * The VttService being filled; its nextIndex field carries the parse state between callbacks,
     * and its tagIndex maps names to ids.
     */
    final VttService response;
    
    /**
     * The plan being built in states 3 and 9: it is created when an item element opens, filled by
     * that item's leaf children, and appended to response.incomingPlans when the item closes. It
     * is null until the first item opens, so field elements are only expected inside an item.
     */
    VttPlan currentPlan = null;
    /**
     * The contact being built in state 11, following the same create, fill and append cycle into
     * response.pendingList.
     */
    VttContact currentContact = null;
    /**
     * The notice being built in state 13, appended to response.incomingVms when its element
     * closes.
     */
    VttNotice currentNotice = null;
    
    /**
     * Text of the element opened most recently. It is replaced at every start tag, so at a leaf's
     * end tag it holds that leaf's full text even when the parser delivers it in several
     * characters calls. For a container it holds only what followed its last child's start, so
     * only leaf end tags read it.
     */
    StringBuffer textBuffer = new StringBuffer();
    /**
     * The root is level 1. startElement raises the level before its checks and endElement lowers
     * it after its checks, so both see the level of the element itself.
     */
    int depth = 0;
    
    protected XmlResponseHandler(final VttService r)
    {
        super();
        this.response = r;
    }
    
    /**
     * Looks up a local name in response.tagIndex and returns -1 for null or unknown names, so
     * unknown elements and attributes fall through every case.
     */
    private int lookupTagId(final String localName)
    {
        int tagId = -1;
        if (null != localName)
        {
            final Integer t = (Integer) response.tagIndex.get(localName);
            if (null != t)
            {
                tagId = t.intValue();
            }
        }
        return tagId;
    }
    
    /**
     * Shared by states 5 and 8, which differ only in the mailbox element's depth and the state to
     * return to. When the mailbox element (id 13) closes at mailboxParentDepth, returnNextIndex is
     * restored. Its direct children fill connectionInfo: 31 notes, 15 label, 16 value, and 14
     * typeCode, parsed with -1 passed as the default. Deeper elements are ignored.
     */
    private void handleMailboxTag(final int tagId, final int mailboxParentDepth, 
        final int returnNextIndex)
    {
        if ((tagId == 13) && (depth == mailboxParentDepth))
        {
            response.nextIndex = returnNextIndex;
        }
        else if (depth == (mailboxParentDepth + 1))
        {
            switch (tagId)
            {
            case 31:
                response.connectionInfo.notes = textBuffer.toString();
                break;                
            case 15:
                response.connectionInfo.label = textBuffer.toString();
                break;
            case 16:
                response.connectionInfo.value = textBuffer.toString();
                break;
            case 14:
                response.connectionInfo.typeCode = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                break;
            }
        }        
    }

    /**
     * Shared by states 2 and 6. When the alt payment element (id 10) closes at its depth,
     * returnNextIndex is restored. Its direct children set subscription.statusCode (12, default
     * -1) and subscription.timestamp (11). The timestamp goes through Long.parseLong, so text that
     * is not a whole number throws NumberFormatException out of endElement.
     */
    private void handleAltPaymentTag(final int tagId, final int altPaymentParentDepth, final int returnNextIndex)
    {
        if ((tagId == 10) && (depth == altPaymentParentDepth))
        {
            response.nextIndex = returnNextIndex;
        }
        else if (depth == (altPaymentParentDepth + 1))
        {
            switch (tagId)
            {
            case 12:
                response.subscription.statusCode = StringUtil.parseIntOrDefault(
                    textBuffer.toString(), -1);
                break;
            case 11:
                response.subscription.timestamp = Long.parseLong(textBuffer.toString());
                break;
            }
        }
    }
    
    /**
     * Shared by states 4 and 7; writes response.selectedPlan, which startElement created when the
     * plan element (id 1) opened. When that element closes at planParentDepth, returnNextIndex is
     * restored. Its direct children map 2 name, 3 code, 7 type, 4 transcriptionMode, 5 duration, 6
     * price, 8 description, 32 descriptionEs and 33 planNameEs, and the last two are also logged.
     */
    private void handlePlanTag(final int tagId, final int planParentDepth, final int returnNextIndex)
    {
        if ((tagId == 1) && (depth == planParentDepth))
        {
            response.nextIndex = returnNextIndex;
        }
        else if (depth == (planParentDepth + 1))
        {
            switch (tagId)
            {
            case 2:
                response.selectedPlan.planName = textBuffer.toString();
                break;
            case 3:
                response.selectedPlan.planCode = StringUtil.parseIntOrDefault(
                    textBuffer.toString(), -1);
                break;
            case 7:
                response.selectedPlan.planType = StringUtil.parseIntOrDefault(
                    textBuffer.toString(), -1);
                break;
            case 4:
                response.selectedPlan.transcriptionMode = textBuffer.toString();
                break;
            case 5:
                response.selectedPlan.duration = textBuffer.toString();
                break;
            case 6:
                response.selectedPlan.price = textBuffer.toString();
                break;
            case 8:
                response.selectedPlan.description = textBuffer.toString();
                break;
            case 32: 
            	response.selectedPlan.descriptionEs = textBuffer.toString();
            	Logger.logInfo(LOG_ID, "SPANISH1: DescriptionEs: " + textBuffer.toString());
            	break;
            case 33: 
            	response.selectedPlan.planNameEs = textBuffer.toString();
            	Logger.logInfo(LOG_ID, "SPANISH1: PlanNameEs: " + textBuffer.toString());
            	break;
            }
        }        
    }

    /**
     * Applies the same pattern to response.activePlan in states 14 and 15, ended by element id 37;
     * only name, code, type and planNameEs are copied, and other children are ignored.
     */
    private void handleCurrentPlanTag(final int tagId, final int planParentDepth, final int returnNextIndex)
    {
        if ((tagId == 37) && (depth == planParentDepth))
        {
            response.nextIndex = returnNextIndex;
        }
        else if (depth == (planParentDepth + 1))
        {
            switch (tagId)
            {
            case 2:
                response.activePlan.planName = textBuffer.toString();
                break;
            case 3:
                response.activePlan.planCode = StringUtil.parseIntOrDefault(
                    textBuffer.toString(), -1);
                break;
            case 7:
                response.activePlan.planType = StringUtil.parseIntOrDefault(
                    textBuffer.toString(), -1);
                break;
            case 33: 
                response.activePlan.planNameEs = textBuffer.toString();
                Logger.logInfo(LOG_ID, "SPANISH2: PlanNameEs: " + textBuffer.toString());
                break;
            }
        }        
    }

    /**
     * The parser may split one text node across several calls, so text is appended rather than
     * assigned; with debugEnabled, each chunk is also logged.
     */
    @Override
    public final void characters(final char[] ch, final int start, 
        final int length) 
    {
        final String s = new String(ch, start, length);
        if (response.debugEnabled)
        {
            Logger.logInfo(LOG_ID, "chars: " + s);
        }            
        textBuffer.append(s);
    }

    /**
     * Dispatches on the current state while depth still equals the closing element's level.
     */
    @Override
    public final void endElement(final String uri, final String localName, 
        final String name)
    {
        final int tagId = lookupTagId(localName);

        // nextIndex holds the parser state, depth the current element nesting level
        switch (response.nextIndex)
        {
        // Handles the alt payment element nested in the user info root at depth 2; it returns to
        // state 1 when that element closes.
        case 2:
            handleAltPaymentTag(tagId, 2, 1);
            break;
        case 3:
            // State 3, the plan list nested in user info: the list (id 0) closing at depth 2
            // returns to state 1, each plan item (id 1) closing at depth 3 is appended, and the
            // item's depth 4 children fill currentPlan.
            if ((tagId == 0) && (depth == 2))
            {
                response.nextIndex = 1;
            }
            else if ((tagId == 1) && (depth == 3))
            {
                // startElement makes a new VttPlan for every item, so appended entries are
                // distinct objects.
                response.incomingPlans.add(currentPlan);
            }
            else if (depth == 4)
            {
                switch (tagId)
                {
                case 2:
                    currentPlan.planName = textBuffer.toString();
                    break;
                case 3:
                    currentPlan.planCode = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                    break;
                case 7:
                    currentPlan.planType = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                    break;
                case 4:
                    currentPlan.transcriptionMode = textBuffer.toString();
                    break;
                case 5:
                    currentPlan.duration = textBuffer.toString();
                    break;
                case 6:
                    currentPlan.price = textBuffer.toString();
                    break;
                case 8:
                    currentPlan.description = textBuffer.toString();
                    break;
                case 32: 
                    currentPlan.descriptionEs = textBuffer.toString();
                    break;
                case 33: 
                    currentPlan.planNameEs = textBuffer.toString();
                    break;
                }                
            }
            break;
        // Selected plan nested under the alt payment element, with the plan at depth 3; returns to
        // state 2.
        case 4:
            // plan            
            handlePlanTag(tagId, 3, 2);
            break;
        // Mailbox nested under the alt payment element; returns to state 2.
        case 5:
            // mailbox            
            handleMailboxTag(tagId, 3, 2);
            break;
        // Alt payment as the root at depth 1; closing it returns to state 0, ready for another
        // root.
        case 6:
            // alt payment
            handleAltPaymentTag(tagId, 1, 0);
            break;
        // Selected plan under the alt payment root, with the plan at depth 2; returns to state 6.
        case 7:
            // plan
            handlePlanTag(tagId, 2, 6);
            break;
        // Mailbox under the alt payment root; returns to state 6.
        case 8:
            // mailbox
            handleMailboxTag(tagId, 2, 6);
            break;
        // Plan list as the root: mirrors state 3 one level shallower and returns to state 0 when
        // the list closes.
        case 9:
            if ((tagId == 0) && (depth == 1))
            {
               response.nextIndex = 0;
            }
            else if ((tagId == 1) && (depth == 2))
            {
               response.incomingPlans.add(currentPlan);
            }
            else if (depth == 3)
            {
               switch (tagId)
               { 
               case 2:
                  currentPlan.planName = textBuffer.toString();
                  break;
               case 3:
                  currentPlan.planCode = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                  break;
               case 7:
                  currentPlan.planType = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                  break;
               case 4:
                   currentPlan.transcriptionMode = textBuffer.toString();
                  break;
               case 5:
                  currentPlan.duration = textBuffer.toString();
                  break;
               case 6:
                  currentPlan.price = textBuffer.toString();
                  break;
               case 8:
                  currentPlan.description = textBuffer.toString();
                  break;
               case 32: 
                  currentPlan.descriptionEs = textBuffer.toString();
                  break;
               case 33: 
                  currentPlan.planNameEs = textBuffer.toString();
                  break;
               }                 
            }
            break;
        // Mailbox as the root: direct children at depth 2 fill connectionInfo with the same id
        // mapping as handleMailboxTag, and closing the root returns to state 0.
        case 10:
            // user mailbox info
            if ((tagId == 13) && (depth == 1))
            {
               response.nextIndex = 0;
            }
            else if (depth == 2)
            {
               switch (tagId)
               { 
               case 14:
                  response.connectionInfo.typeCode = StringUtil.parseIntOrDefault(textBuffer.toString(), -1);
                  break;
               case 15:
                  response.connectionInfo.label = textBuffer.toString();
                  break;
               case 16:
                  response.connectionInfo.value = textBuffer.toString();
                  break;
               case 31:
                  response.connectionInfo.notes = textBuffer.toString();
                  break;
               }            
            }
            break;
        // Pending list as the root: each item (id 18) closing at depth 2 is appended to
        // pendingList, and its depth 3 children map 21 type, 19 name and 20 number.
        case 11:
            // mailboxes
            if ((tagId == 18) && (depth == 2))
            {
                response.pendingList.add(currentContact);
            }
            else if (depth == 3)
            {
                switch (tagId)
                {
                case 21:
                    currentContact.type = textBuffer.toString();
                    break;
                case 19:
                    currentContact.name = textBuffer.toString();
                    break;
                case 20:
                    currentContact.number = textBuffer.toString();
                    break;
                }
            }
            break;
        // Notices nested in user info: the notice list (id 29) closing at depth 2 returns to state
        // 1, each notice (id 30) at depth 3 is appended to incomingVms, and depth 4 children map
        // 34 label, 35 value and 36 detail.
        case 13:
            // notices
            if ((tagId == 29) && (depth == 2))
            {
                response.nextIndex = 1;
            }
            else if ((tagId == 30) && (depth == 3))
            {
                response.incomingVms.add(currentNotice);
            }
            else if (depth == 4)
            {
                switch (tagId)
                {
                case 34:
                    currentNotice.label = textBuffer.toString();
                    break;
                case 35:
                    currentNotice.value = textBuffer.toString();
                    break;
                case 36:
                    currentNotice.detail = textBuffer.toString();
                    break;
                }                
            }
            break;
        // Active plan under the alt payment root; returns to state 6.
        case 14:
            // current plan
            handleCurrentPlanTag(tagId, 2, 6);
            break;
        // Active plan under the nested alt payment element; returns to state 2.
        case 15:
            // current plan
            handleCurrentPlanTag(tagId, 3, 2);
            break;
        // Status response as the root: closing it (id 38) returns to state 0, and its direct
        // children fill privacyResponse, with the url text passed through response.resolveUri
        // first.
        case 16:
            // status response
            if ((tagId == 38) && (depth == 1))
            {
                response.nextIndex = 0;
            }
            else if (depth == 2)
            {
                switch (tagId)
                {
                case 24:
                    response.privacyResponse.status = textBuffer.toString();
                    break;
                case 39:
                    response.privacyResponse.message = textBuffer.toString();
                    break;
                case 40:
                    final String uri0 = response.resolveUri(textBuffer.toString());
                    response.privacyResponse.url = uri0;
                    break;
                case 41:
                    response.privacyResponse.note = textBuffer.toString();
                    break;
                // Only the presence of this element matters: its text is ignored and active
                // becomes false.
                case 42:
                    response.privacyResponse.active = false;
                    break;
                }
            }
            break;
        default:
            break;
        }
        // Runs for every element, known or not, matching the increment in startElement.
        --depth;
    }
    
    /**
     * Acts on the state after raising depth and clearing the buffer: from state 0 a root element
     * picks the next state and allocates its target, while inner states open nested containers,
     * create list items or read attributes.
     */
    @Override
    public final void startElement(final String uri, 
        final String localName, final String name,
        final Attributes atts)
    {
        if (response.debugEnabled)
        {
            Logger.logInfo(49, "Start Tag: " + localName);
        }        
        ++depth;
        // A new buffer per element keeps the previous element's text out of this one.
        textBuffer = null;
        textBuffer = new StringBuffer();
        
        final int tagId = lookupTagId(localName);

        // Names three states; the others appear as literals, and each number must mean the same
        // state in startElement and endElement.
        final int readUserInfoIndex = 1;
        final int readUserMailboxIndex = 10;
        final int readPrivacyIndex = 16;

        switch (response.nextIndex)
        {
        // Roots are recognised only at depth 1: 9 user info goes to state 1, 13 mailbox to 10, 38
        // status response to 16, 10 alt payment to 6, 0 plan list to 9, and 17 pending list to 11.
        // Each allocates a fresh target, so a later root of the same kind replaces earlier
        // results.
        case 0:
            if (depth == 1)
            {
                switch (tagId)
                {
                case 9:
                    response.nextIndex = readUserInfoIndex;
                    break;
                case 13:
                    response.nextIndex = readUserMailboxIndex;
                    response.connectionInfo = new VttMailbox();
                    break;
                // The switch has already chosen case 0, so this root's own attributes are not
                // read; state 16 copies attributes only from elements that open after it.
                case 38:
                    response.nextIndex = readPrivacyIndex;
                    response.privacyResponse = new VttStatusResponse();
                    break;
                case 10:
                    response.nextIndex = 6;
                    response.subscription = new AltPaymentFlow();
                    break;
                case 0:
                    response.nextIndex = 9;
                    response.incomingPlans = new Vector();
                    break;
                case 17:
                	response.nextIndex = 11;
                    response.pendingList = new Vector();
                	break;
                }
            }
            break;
        // Inside the user info root, children at depth 2 open nested sections: 0 plan list goes to
        // state 3, 10 alt payment to 2, and 29 notices to 13.
        case readUserInfoIndex:
            if (depth == 2)
            {
                switch (tagId)
                {
                case 0:
                    response.nextIndex = 3;
                    response.incomingPlans = new Vector();                    
                    break;
                case 10:
                    response.nextIndex = 2;
                    response.subscription = new AltPaymentFlow();
                    break;
                case 29:
                    response.nextIndex = 13;
                    response.incomingVms = new Vector();
                    break;
                }
            }
            break;
        // Every element opened inside the status response, at any depth, has its attributes
        // copied: 8 errorCode, 27 errorDescription, 26 responseCode, and 28 retryActionTime with
        // -1 passed as the default. A later element's attribute overwrites an earlier one.
        case readPrivacyIndex:
            for (int i = 0; i < atts.getLength(); ++i)
            {
                final String attributeName = atts.getLocalName(i);
                final int attributeId = lookupTagId(attributeName);

                switch (attributeId)
                {
                case 8:
                    response.privacyResponse.errorCode = atts.getValue(i);
                    break;
                case 27:
                    response.privacyResponse.errorDescription = atts.getValue(i);
                    break;
                case 26:
                    response.privacyResponse.responseCode = atts.getValue(i);
                    break;
                case 28:
                    response.privacyResponse.retryActionTime = StringUtil.parseIntOrDefault(atts.getValue(i), 
                            -1);
                    break;
                }
            }
            break;
            
        // Only element 25 directly under the mailbox root is read here, mapping attribute 26 to
        // extraCode, 27 to extraInfo and 8 to errorDescription.
        case readUserMailboxIndex:
            if ((depth == 2) && (tagId == 25))
            {
                for (int i = 0; i < atts.getLength(); ++i)
                {
                    final String attributeName = atts.getLocalName(i);
                    final int attributeId = lookupTagId(attributeName);
    
                    switch (attributeId)
                    {
                    case 26:
                        response.connectionInfo.extraCode = atts.getValue(i);
                        break;
                    case 27:
                        response.connectionInfo.extraInfo = atts.getValue(i);
                        break;
                    case 8:
                        response.connectionInfo.errorDescription = atts.getValue(i);
                        break;
                    }
                }
            }
            break;
        // Inside the nested alt payment element, children at depth 3 open a selected plan (1,
        // state 4), a mailbox (13, state 5) or an active plan (37, state 15); element 25 carries
        // the subscription attributes.
        case 2:
            if ((depth == 3) && (1 == tagId))
            {
                response.nextIndex = 4;
                response.selectedPlan = new VttPlan();
            }
            else if ((depth == 3) && (13 == tagId))
            {
                response.nextIndex = 5;
                response.connectionInfo = new VttMailbox();                
            }
            else if ((25 == tagId))
            {
                if (depth == 3)
                {
                    // Maps 26 to responseCode, 27 to errorCode, 8 to errorDescription, 28 to
                    // retryActionTime with -1 passed as the default, and 43 to vttAltOpenUrl.
                    for (int i = 0; i < atts.getLength(); ++i)
                    {
                        final String attributeName = atts.getLocalName(i);
                        final int attributeId = lookupTagId(attributeName);
            
                        switch (attributeId)
                        {
                        case 26:
                            response.subscription.responseCode = atts.getValue(i);
                            break;
                        case 27:
                            response.subscription.errorCode = atts.getValue(i);
                            break;
                        case 8:
                            response.subscription.errorDescription = atts.getValue(i);
                            break;
                        case 28:
                            response.subscription.retryActionTime = StringUtil.parseIntOrDefault(atts.getValue(i), 
                                    -1);
                            break;
                        case 43:
                        	response.subscription.vttAltOpenUrl = atts.getValue(i);
                        	break;
                        }
                    }
                    
                    // Null values print as empty text in these debug lines.
                    if (response.debugEnabled)
                    {
                        Logger.logInfo(LOG_ID, "AltPmtFlow: ResponseCode: " + 
                            ((null == response.subscription.responseCode) ? "" : response.subscription.responseCode));
                        Logger.logInfo(LOG_ID, "AltPmtFlow: ErrorCode: " +
                            ((null == response.subscription.errorCode) ? "" : response.subscription.errorCode));
                        Logger.logInfo(LOG_ID, "AltPmtFlow: ErrorDescription: " +
                            ((null == response.subscription.errorDescription) ? "" : response.subscription.errorDescription));
                        Logger.logInfo(LOG_ID, "AltPmtFlow: RetryActionTime: " +
                            response.subscription.retryActionTime);
                        Logger.logInfo(LOG_ID, "AltPmtFlow: VttAltOpenUrl: " + 
                        	response.subscription.vttAltOpenUrl);
                    }            		
                }
            }
            else if ((37 == tagId) && (depth == 3))
            {
                response.nextIndex = 15;
                response.activePlan = new VttPlan();
            }
            break;
        // Each plan item at depth 3 of the nested plan list gets a fresh currentPlan before its
        // children arrive.
        case 3:
            if ((depth == 3) && (1 == tagId))
            {
                currentPlan = new VttPlan();
            }
            break;
        // The alt payment root repeats state 2 one level shallower: 1 goes to state 7, 13 to 8 and
        // 37 to 14. Element 25's attributes are read as well, but id 43 is not mapped here, so
        // vttAltOpenUrl keeps its default.
        case 6:
            // alt payment flow
            if ((depth == 2) && (1 == tagId))
            {
                response.nextIndex = 7;
                response.selectedPlan = new VttPlan();
            }
            else if ((depth == 2) && (13 == tagId))
            {
                response.nextIndex = 8;
                response.connectionInfo = new VttMailbox();
            }
            else if ((25 == tagId) && (depth == 2))
            {
                for (int i = 0; i < atts.getLength(); ++i)
                {
                    final String attributeName = atts.getLocalName(i);
                    final int attributeId = lookupTagId(attributeName);
        
                    switch (attributeId)
                    {
                    case 26:
                        response.subscription.responseCode = atts.getValue(i);
                        break;
                    case 27:
                        response.subscription.errorCode = atts.getValue(i);
                        break;
                    case 8:
                        response.subscription.errorDescription = atts.getValue(i);
                        break;
                    case 28:
                        response.subscription.retryActionTime = StringUtil.parseIntOrDefault(atts.getValue(i), 
                                -1);
                        break;
                    }
                }
                
                if (response.debugEnabled)
                {
                    Logger.logInfo(LOG_ID, "ResponseCode: " + 
                        ((null == response.subscription.responseCode) ? "" : response.subscription.responseCode));
                    Logger.logInfo(LOG_ID, "ErrorCode: " +
                        ((null == response.subscription.errorCode) ? "" : response.subscription.errorCode));
                    Logger.logInfo(LOG_ID, "ErrorDescription: " +
                        ((null == response.subscription.errorDescription) ? "" : response.subscription.errorDescription));
                    Logger.logInfo(LOG_ID, "RetryActionTime: " +
                        response.subscription.retryActionTime);
                }            
            }
            else if ((37 == tagId) && (depth == 2))
            {
                response.nextIndex = 14;
                response.activePlan = new VttPlan();
            }
            break;
        // Each plan item directly under the plan list root gets a fresh currentPlan.
        case 9:
            // map plan options
            if ((depth == 2) && (1 == tagId))
            {
               currentPlan = new VttPlan();
            }                        
            break;
        // Each pending item (id 18) at depth 2 gets a fresh VttContact.
        case 11:
           // map mailboxes
           if ((depth == 2) && (18 == tagId))
           {
              currentContact = new VttContact();
           }                        
           break;      
        // Each notice (id 30) at depth 3 gets a fresh VttNotice.
        case 13:
            // map notices
            if ((depth == 3) && (30 == tagId))
            {
                currentNotice = new VttNotice();
            }                        
            break;      
        case 14:
            if ((depth == 2) && (1 == tagId))
            {
               currentPlan = new VttPlan();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Log component id for the handler's info messages; the start tag log in startElement passes
     * the same value as a literal.
     */
    final static int LOG_ID = 49;    
}
