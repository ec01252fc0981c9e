/*
 * Turns server XML into a ParsedResponse and reads results back out of one. The three parse
 * methods differ only in where the bytes come from: an internal file, a folder and file pair, or a
 * caller's array. Each hands the bytes to XmlParser, logs a failure as a warning with code 49, and
 * returns the ParsedResponse it created, filled or not. getFirstItem and findHighestConfidence are
 * static readers, the latter choosing among a vector of ConfidenceItem.
 */
package com.lanrerex.response;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileStreams;

public final class ResponseParser {

    public ResponseParser() {
    }

    /**
     * Returns null when there is no response, no items vector or an empty one; otherwise casts
     * element 0 to ResponseBody, so items must hold ResponseBody objects.
     */
    public static ResponseBody getFirstItem(ParsedResponse response) {
        if ((response == null)
                || (response.items == null)
                || (response.items.size() == 0))
            return null;
        return (ResponseBody) response.items.elementAt(0);
    }

    /**
     * Scans the candidates in order and returns the one with the strictly highest parsed value;
     * ties keep the earlier item and an empty vector yields null. Example: values "0.3", "0.8",
     * "0.8" return the second item.
     */
    public static ConfidenceItem findHighestConfidence(Vector candidates) {
        ConfidenceItem best = null;
        // Score of the previously compared candidate, but still 0 while the second candidate is
        // processed; it is the fallback score for unparsable text.
        float lastValue = 0.0F;
        float bestValue = 0.0F;
        int i = 0;
        while (i < candidates.size()) {
            ConfidenceItem item = (ConfidenceItem) candidates.elementAt(i);
            float value;
            // The first candidate becomes best whatever its score, even a negative one, since
            // nothing is compared against it yet.
            if (best == null) {
                try {
                    if (item.value == null) {
                        value = 0.0F;
                    } else {
                        value = Float.valueOf(item.value.trim()).floatValue();
                    }
                } catch (NumberFormatException e) {
                    System.out.println("NumberFormatException: "
                            + e.getMessage());
                    // An unparsable first value falls back to bestValue, which is still 0 here.
                    value = bestValue;
                }
            } else {
                try {
                    if (item.value == null) {
                        value = 0.0F;
                    } else {
                        value = Float.valueOf(item.value.trim()).floatValue();
                    }
                } catch (NumberFormatException e) {
                    System.out.println("NumberFormatException: "
                            + e.getMessage());
                    // Example: with "0.5" then "abc", the second item scores lastValue, which is
                    // 0; that is not above 0.5, so the first item stays best.
                    value = lastValue;
                }
                if (value > bestValue) {
                    lastValue = value;
                } else {
                    // A losing item still updates lastValue, then the old best and its score are
                    // carried into the assignments below.
                    lastValue = value;
                    item = best;
                    value = bestValue;
                }
            }
            i++;
            best = item;
            bestValue = value;
        }
        return best;
    }

    /**
     * Reads the whole internal file into an array sized from its length and parses it into a new
     * ParsedResponse. A null path returns that response unfilled, and an empty file reaches
     * XmlParser with length 0, which XmlParser logs as an error without parsing.
     */
    public static ParsedResponse parseFile(String path) {
        ParsedResponse parsed = new ParsedResponse();
        if (path != null) {
            byte[] data = null;
            try {
                // An IOException before the allocation leaves data null, so data.length below
                // throws and the second catch logs it as an XML parser warning.
                int length = (int) FileStreams.internalFileLength(path);
                data = new byte[length];
                FileInputStream input = FileStreams.openInternalInput(path);
                input.read(data);
                input.close();
            } catch (IOException e) {
                // A read failure after allocation is only printed; parsing still runs on the
                // array, whose unread bytes are zero.
                e.printStackTrace();
            }
            try {
                new XmlParser().parse(data, data.length, parsed);
            } catch (Exception e) {
                DebugLog.logWarning(49, "XML parser exception");
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * Same steps as parseFile, but the file is located by folder and file name; only fileName is
     * checked for null.
     */
    public static ParsedResponse parseAsset(String folder,
            String fileName) {
        ParsedResponse parsed = new ParsedResponse();
        if (fileName != null) {
            byte[] data = null;
            try {
                int length = (int) FileStreams.fileLength(folder, fileName);
                data = new byte[length];
                FileInputStream input = FileStreams.openInputStream(folder, fileName);
                input.read(data);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                new XmlParser().parse(data, data.length, parsed);
            } catch (Exception e) {
                DebugLog.logWarning(49, "XML parser exception");
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * A null array makes data.length throw before parse is called; the exception is caught and
     * logged, and the response comes back unfilled.
     */
    public static ParsedResponse parseBytes(byte[] data) {
        ParsedResponse parsed = new ParsedResponse();
        try {
            new XmlParser().parse(data, data.length,
                    parsed);
        } catch (Exception e) {
            DebugLog.logWarning(49, "XML parser exception");
            e.printStackTrace();
        }
        return parsed;
    }
}
