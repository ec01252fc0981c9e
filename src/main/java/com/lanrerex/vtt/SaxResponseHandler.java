/*
 * Builds a ServerResponse from SAX events, using a depth counter and an integer state that records
 * which container element is open. startElement creates the object for a container and steps the
 * state inward, and characters gathers text. endElement copies the gathered text into fields of
 * the open object, appends finished objects to their parent and steps the state back out. Element
 * names become XmlTags ids through a static table, and begin must run before each parse.
 */
package com.lanrerex.vtt;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

public final class SaxResponseHandler extends DefaultHandler {
    // lazily initialized by begin
    static Hashtable tagIds = null;
    // string buffer for use by SAX
    StringBuffer text;
    // internal values used for tracking tags
    int depth;
    /**
     * Depth counts the open elements, with the root at 1. State values: 0 before the root, 1 in
     * the root, 2 in transcription, 3 in transcriptionProcessing, 4 in transcriptionMessage, 5 in
     * parsedText, 6 in word, 7 in token, 8 in advertisement. Each state acts only on elements at
     * one fixed depth.
     */
    int state;
    // ServerResponse state
    ServerResponse response;
    /**
     * Objects under construction; each is set when its element opens and cleared after endElement
     * attaches it to its parent.
     */
    VttGroup transcription;
    VttCandidate transcriptionMessage;
    VttSection word;
    VttPair token;
    Advertisement advertisement;
    /**
     * Read from VttService in begin; when set, every start tag and text chunk is logged.
     */
    boolean debug;

    protected SaxResponseHandler() {
        text = new StringBuffer();
        depth = 0;
        state = 0;
        response = null;
        transcription = null;
        transcriptionMessage = null;
        word = null;
        token = null;
        advertisement = null;
        debug = false;
    }

    /**
     * Returns the XmlTags id for a local name, or -1 for null or an unlisted name; for example
     * "word" gives 15 and "foo" gives -1. tagIds must already exist.
     */
    private static int tagIdOf(final String tagName) {
        int value = -1;
        if (tagName == null) {
            value = -1;
        } else {
            final Integer tagId = (Integer) tagIds.get(tagName);
            if (tagId != null) {
                value = tagId.intValue();
            }
        }
        return value;
    }

    /**
     * Fills the name-to-id table from XmlTags.TAGS; a repeated name would keep the later id.
     */
    private static void initTagIds() {
        tagIds = new Hashtable();
        for (int i = 0; i < XmlTags.TAGS.length; i++) {
            tagIds.put(XmlTags.TAGS[i].text, new Integer(XmlTags.TAGS[i].count));
        }
    }

    /**
     * Resets all parse state and binds the handler to r, so one handler can serve successive
     * parses. Fields already set on r are kept, not cleared.
     */
    public final void begin(final ServerResponse r) {
        response = r;
        text = new StringBuffer();
        depth = 0;
        state = 0;
        transcription = null;
        transcriptionMessage = null;
        word = null;
        token = null;
        advertisement = null;
        if (tagIds == null) {
            initTagIds();
        }
        debug = VttService.getInstance().isDebugEnabled();
    }

    //****************************************************************************
    //        characters
    //****************************************************************************
    @Override
    public final void characters(final char[] ch, final int offset, final int length) {
        final String currentText = new String(ch, offset, length);
        if (debug) {
            Logger.logInfo(49, "chars: " + currentText);
        }
        // SAX may split one text node across several calls, so chunks are appended rather than
        // replacing the buffer.
        text.append(currentText);
    }

    //****************************************************************************
    //        endElement
    //****************************************************************************
    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        // depth still equals the closing element's own depth here, because it is decremented only
        // after the switch.
        final int tagId = tagIdOf(localName);
        // Example: for <transcription><guid>abc</guid></transcription> under the root, guid ends
        // in state 2 at depth 3 with id 1, which no branch matches. transcription then ends at
        // depth 2 with id 2, is appended to response.transcriptions, and the state returns to 1.
        switch (state) {
            case 0:
                // stay in start state
                break;
            case 1:
                if (tagId == 0 && depth == 1) {
                    state = 0;
                } else if (depth == 2) {
                    switch (tagId) {
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (tagId == 2 && depth == 2) {
                    response.transcriptions.addElement(transcription);
                    transcription = null;
                    state = 1;
                }
                break;
            case 3:
                // The end tag of transcriptionProcessing (id 8, depth 3) returns to state 2.
                // Leaves directly inside it (depth 4) set fields of the current transcription from
                // their buffered text.
                if (tagId == 8 && depth == 3) {
                    state = 2;
                } else if (depth == 4) {
                    switch (tagId) {
                        case 3:
                            transcription.title = text.toString();
                            break;
                        case 4:
                            transcription.subtitle = text.toString();
                            break;
                        case 5:
                            transcription.description = text.toString();
                            break;
                        case 6:
                            if (transcription.items == null) {
                                transcription.items = new Vector();
                            }
                            // Each extendedStatusCode (id 6) appends an Integer from
                            // StringUtil.parseIntOrDefault, with -1 passed as the default.
                            transcription.items.addElement(new Integer(StringUtil
                                    .parseIntOrDefault(text.toString(), -1)));
                            break;
                        case 7:
                            transcription.imageUrl = text.toString();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                // A transcriptionMessage end (id 10, depth 3) appends the message to
                // transcription.children and returns to state 2. Leaves at depth 4 fill url,
                // scoreText, label and value.
                if (tagId == 10 && depth == 3) {
                    transcription.children.addElement(transcriptionMessage);
                    transcriptionMessage = null;
                    state = 2;
                } else if (depth == 4) {
                    switch (tagId) {
                        case 11:
                            transcriptionMessage.url = text.toString();
                            break;
                        case 12:
                            transcriptionMessage.scoreText = text.toString();
                            break;
                        case 13:
                            transcriptionMessage.label = text.toString();
                            break;
                        case 26:
                            transcriptionMessage.value = text.toString();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                if (tagId == 14 && depth == 4) {
                    state = 4;
                }
                break;
            case 6:
                // A word end (id 15, depth 5) appends the word to the message's children and
                // returns to state 5. The start and duration leaves fill title and description.
                if (tagId == 15 && depth == 5) {
                    transcriptionMessage.children.addElement(word);
                    word = null;
                    state = 5;
                } else if (depth == 6) {
                    switch (tagId) {
                        case 16:
                            word.title = text.toString();
                            break;
                        case 17:
                            word.description = text.toString();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                // A token end (id 18, depth 6) appends it to the word's items and returns to state
                // 6. Inside a token, text (id 13) sets key, whereas in state 4 the same tag sets
                // label.
                if (tagId == 18 && depth == 6) {
                    word.items.addElement(token);
                    token = null;
                    state = 6;
                } else if (depth == 7) {
                    switch (tagId) {
                        case 13:
                            token.key = text.toString();
                            break;
                        case 19:
                            token.value = text.toString();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                // An advertisement end (id 20, depth 2) appends it to response.advertisements and
                // returns to state 1. Its children at depth 3 fill fields, and id is parsed with
                // -1 as the default.
                if (tagId == 20 && depth == 2) {
                    state = 1;
                    response.advertisements.addElement(advertisement);
                    advertisement = null;
                } else if (depth == 3) {
                    switch (tagId) {
                        case 13:
                            advertisement.text = text.toString();
                            break;
                        case 21:
                            advertisement.id = StringUtil.parseIntOrDefault(text.toString(), -1);
                            break;
                        case 22:
                            advertisement.type = text.toString();
                            break;
                        case 23:
                            advertisement.picture = text.toString();
                            break;
                        case 24:
                            advertisement.video = text.toString();
                            break;
                        case 25:
                            advertisement.url = text.toString();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        --depth;

    }

    //****************************************************************************
    //        startElement
    //****************************************************************************
    @Override
    public final void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) {
        if (debug) {
            Logger.logInfo(49, "Start Tag: " + localName);
        }
        ++depth;
        // Each start tag gets a new buffer, so a leaf's end tag reads only its own text. A
        // container's end tag reads only the text gathered since its last child started.
        text = null;
        text = new StringBuffer();
        final int tagId = tagIdOf(localName);
        switch (state) {
            case 0:
                // Any element at depth 1 counts as the root, whatever its name.
                if (depth == 1) {
                    state = 1;
                }
                break;
            case 1:
                if (depth == 2) {
                    switch (tagId) {
                        case 2:
                            // Result vectors are created on first use, so a reply without
                            // transcription or advertisement elements leaves them as the passed
                            // response had them.
                            if (response.transcriptions == null) {
                                response.transcriptions = new Vector();
                            }
                            transcription = new VttGroup();
                            state = 2;
                            break;
                        case 20:
                            if (response.advertisements == null) {
                                response.advertisements = new Vector();
                            }
                            advertisement = new Advertisement();
                            state = 8;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (depth == 3) {
                    switch (tagId) {
                        case 8:
                            state = 3;
                            break;
                        case 10:
                            // Entering transcriptionProcessing (id 8) only changes state. A
                            // transcriptionMessage (id 10) gets a new VttCandidate, and children
                            // is created once per transcription.
                            if (transcription.children == null) {
                                transcription.children = new Vector();
                            }
                            transcriptionMessage = new VttCandidate();
                            state = 4;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (depth == 4) {
                    switch (tagId) {
                        case 14:
                            // Each parsedText start assigns a fresh vector to the message's
                            // children, which later word ends append to.
                            transcriptionMessage.children = new Vector();
                            state = 5;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                if (depth == 5) {
                    switch (tagId) {
                        case 15:
                            word = new VttSection();
                            state = 6;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
                if (depth == 6) {
                    switch (tagId) {
                        case 18:
                            token = new VttPair();
                            state = 7;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                if (depth == 3) {
                    switch (tagId) {
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
