/*
 * Turns a SAX event stream of plans and subscriptions into objects stored on a ParsedResponse. The
 * caller runs begin on a response and then feeds the parse events to this handler. startElement
 * raises depth, clears the text buffer and may open a new object and switch state. endElement
 * copies the buffered text into fields of the open object, or attaches the finished object to its
 * parent. The state field and the element depth together decide which tags count. Elements are
 * told apart by integer indexes taken from ElementNames.elements.
 */
package com.lanrerex.response;

import java.util.Hashtable;
import java.util.Vector;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.auth.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import com.lanrerex.vtt.Advertisement;

public final class PlansXmlParser extends DefaultHandler {

    // accelerate tag lookups by storing them in a hashtable
    static Hashtable tagIndex = null;

    // element content character buffer. replaced with a fresh one in
    // tag-start processing
    StringBuffer text = new StringBuffer();

    // element nesting depth
    int depth = 0;

    // parser state (root-level tag context)
    int state = 0;

    // various states for building objects as nested elements are processed
    ParsedResponse result = null;
    /**
     * The plan opened by tag 2 at depth 2; when that element closes it is appended to result.items
     * and the field is reset to null.
     */
    ResponseBody currentPlan = null;
    /**
     * The offer opened by tag 10 at depth 3; when it closes it is appended to
     * currentPlan.sections.
     */
    ConfidenceItem currentOffer = null;
    /**
     * The detail opened by tag 15 at depth 5; when it closes it is appended to
     * currentOffer.children.
     */
    Section currentDetail = null;
    /**
     * The option opened by tag 18 at depth 6; when it closes it is appended to
     * currentDetail.children.
     */
    NameValue currentOption = null;
    /**
     * The entry opened by tag 20 at depth 2; when it closes it is appended to result.messages.
     */
    Advertisement currentSubscription = null;

    /**
     * Read once in begin, so each callback tests a field instead of asking the service again.
     */
    boolean debugLogging = false;

    protected PlansXmlParser() {
    }

    // look up the tag index given the name, -1 if unknown
    private static int tagIndexOf(String name) {
        // A null name gets the same -1 as an unknown name, so it matches no case in either switch.
        if (name == null) {
            return -1;
        }
        // tagIndex is static and is built by the first begin call, so at least one begin must run
        // before any lookup.
        Integer i = (Integer) tagIndex.get(name);
        return i == null ? -1 : i.intValue();
    }

    // build the tag name to index mapping from the ElementNames table
    private static void buildTagTable() {
        // Each entry maps its name to its value; if a name repeats, Hashtable.put keeps the value
        // of the later entry.
        tagIndex = new Hashtable();

        // iterate through ElementNames.elements table and put stuff in hashtable
        for (int i = 0; i < ElementNames.elements.length; i++) {
            tagIndex.put(ElementNames.elements[i].name, new Integer(ElementNames.elements[i].value));
        }
    }

    // reset state for new query
    public final void begin(ParsedResponse r) {
        // Call this before every parse: it clears all per-document state, so one instance can be
        // reused. The result vectors are created only when their first element opens, so r.items
        // and r.messages stay as they were if no such element appears.
        result = r;
        text = new StringBuffer();
        depth = 0;
        state = 0;
        currentPlan = null;
        currentOffer = null;
        currentDetail = null;
        currentOption = null;
        currentSubscription = null;
        if (tagIndex == null) {
            buildTagTable();
        }
        debugLogging = com.lanrerex.vtt.VttService.getInstance().isDebugEnabled();
    }

    // append matching chars to text buffer
    @Override
    public final void characters(char[] chars, int start, int length) {
        // One element's content can arrive over several calls, so each chunk is appended rather
        // than assigned.
        String s = new String(chars, start, length);
        if (debugLogging) {
            DebugLog.logInfo(49, "chars: " + s);
        }
        text.append(s);
    }


    // store the collected text into the object being built and leave the element
    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Unknown names give -1, so those elements only move depth up and down.
        int tag = tagIndexOf(localName);

        // depth is decremented only at the end of this method, so here it still equals the closing
        // element's own level; for example, the root closes at depth 1.
        switch (state) {
        case 0:
            break;
        case 1:
            // end of the root element?
            if (tag == 0 && depth == 1) {
                state = 0;
                break;
            } else if (depth == 2) {
                // a nested tag, nothing to collect in this state
                break;
            }
            break;
        case 2:
            // in section
            if (tag == 2 && depth == 2) {
                result.items.addElement(currentPlan);
                currentPlan = null;
                state = 1;
                break;
            }
            break;
        case 3:
            // collecting section elements
            if (tag == 8 && depth == 3) {
                state = 2;
                break;
            }

            if (depth == 4) {
                switch (tag) {
                case 3:
                    currentPlan.id = text.toString();
                    break;
                case 4:
                    currentPlan.title = text.toString();
                    break;
                case 5:
                    currentPlan.type = text.toString();
                    break;
                case 6:
                    if (currentPlan.items == null) {
                        currentPlan.items = new Vector();
                    }
                    // Each tag 6 child adds one Integer, so repeated values pile up in document
                    // order; the text goes to Strings.parseIntOr with -1 as its second argument.
                    currentPlan.items.addElement(new Integer(Strings.parseIntOr(text.toString(), -1)));
                    break;
                case 7:
                    currentPlan.description = text.toString();
                    break;
                }
            }
            break;
        case 4:
            // done collecting offer sub-element data
            if (tag == 10 && depth == 3) {
                currentPlan.sections.addElement(currentOffer);
                currentOffer = null;
                state = 2;
                break;
            }

            // not the end of this offer - collect elements

            if (depth == 4) {
                switch (tag) {
                case 11:
                    currentOffer.label = text.toString();
                    break;
                case 12:
                    currentOffer.value = text.toString();
                    break;
                case 13:
                    currentOffer.name = text.toString();
                    break;
                }
            }
            break;
        case 5:
            // in details
            if (tag == 14 && depth == 4) {
                state = 4;
                break;
            }
            break;
        case 6:
            // building details section
            if (tag == 15 && depth == 5) {
                currentOffer.children.addElement(currentDetail);
                currentDetail = null;
                state = 5;
                break;
            }
            if (depth == 6) {
                switch (tag) {
                case 16:
                    currentDetail.name = text.toString();
                    break;
                case 17:
                    currentDetail.value = text.toString();
                    break;
                }
            }
            break;
        case 7:
            // building detail options
            if (tag == 18 && depth == 6) {
                currentDetail.children.addElement(currentOption);
                currentOption = null;
                state = 6;
                break;
            }
            if (depth == 7) {
                switch (tag) {
                case 13:
                    currentOption.name = text.toString();
                    break;
                case 19:
                    currentOption.value = text.toString();
                    break;
                }
            }
            break;
        case 8:
            // building a subscription
            if (tag == 20 && depth == 2) {
                state = 1;
                result.messages.addElement(currentSubscription);
                currentSubscription = null;
                break;
            }
            if (depth == 3) {
                switch (tag) {
                case 13:
                    currentSubscription.text = text.toString();
                    break;
                case 21:
                    currentSubscription.id = Strings.parseIntOr(text.toString(), -1);
                    break;
                case 22:
                    currentSubscription.type = text.toString();
                    break;
                case 23:
                    currentSubscription.picture = text.toString();
                    break;
                case 24:
                    currentSubscription.video = text.toString();
                    break;
                case 25:
                    currentSubscription.url = text.toString();
                    break;
                }
            }
            break;
        }

        // Done last so that every depth check above sees the closing element's own level.
        --depth;
    }

    // enter an element, starting new objects as their tags open
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes atts) {
        if (debugLogging) {
            DebugLog.logInfo(49, "Start Tag: " + localName);
        }
        // Raised first, so the root opens at depth 1, its children at depth 2, and so on;
        // endElement depends on these same numbers.
        ++depth;

        // start collecting chars
        text = null;
        // A fresh buffer at each start tag means a leaf's end sees only its own characters; for
        // <a><b>x</b></a>, b closes with text "x".
        text = new StringBuffer();

        // find matching tag id's
        int tag = tagIndexOf(localName);

        // Only the listed tag and depth pairs open objects or change state; any other element is
        // skipped, and depth still tracks it so its end tag lines up.
        switch (state) {
        case 0: // root state
            if (depth == 1) {
                state = 1;
            }
            break;
        case 1: // top level section - the structure below the root
            // Only direct children of the root can open a plan or an entry.
            if (depth == 2) {
                switch (tag) {
                case 2:
                    // Created lazily, once per response, the first time a plan opens.
                    if (result.items == null) {
                        result.items = new Vector();
                    }
                    currentPlan = new ResponseBody();
                    state = 2;
                    break;

                case 20:
                    if (result.messages == null) {
                        result.messages = new Vector();
                    }

                    currentSubscription = new Advertisement();
                    state = 8;
                    break;
                }
            }
            break;
        case 2: // in section
            // State 3 has no case here; its children are handled only when they close in
            // endElement.
            if (depth == 3) {
                switch (tag) {
                case 8:
                    state = 3;
                    break;
                case 10:
                    if (currentPlan.sections == null) {
                        currentPlan.sections = new Vector();
                    }

                    currentOffer = new ConfidenceItem();
                    state = 4;
                    break;
                }
            }
            break;
        case 4: // in offer and inside an offer sub-element we care about
            if (depth == 4) {
                switch (tag) {
                case 14:
                    // A new list is made each time tag 14 opens inside the current offer.
                    currentOffer.children = new Vector();
                    state = 5;
                    break;
                }
            }
            break;
        case 5: // in details
            if (depth == 5) {
                switch (tag) {
                case 15:
                    // The new Section fills its name and value from the children that close in
                    // state 6.
                    currentDetail = new Section();
                    state = 6;
                }
            }
            break;
        case 6: // in detail item - building detail section
            if (depth == 6) {
                switch (tag) {

                case 18:
                    // The new NameValue fills its name and value from the children that close in
                    // state 7.
                    currentOption = new NameValue();
                    state = 7;
                }
            }
            break;
        default: // do nothing
        }
    }
}
