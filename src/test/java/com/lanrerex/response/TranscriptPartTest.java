package com.lanrerex.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A <V2T> part as it arrives with an x-vtt-id header: ResponseParser gives the transcript text of
 * the most confident message, which VnoteRecord2 stores as the note's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptPartTest {
    private static final String V2T = "<V2T><guid>g1</guid><transcription><transcriptionProcessing>"
            + "<provider>p</provider><comment>c</comment></transcriptionProcessing>"
            + "<transcriptionMessage><languageCode>en</languageCode><confidenceLevel>0.4</confidenceLevel>"
            + "<text>call me later</text></transcriptionMessage>"
            + "<transcriptionMessage><languageCode>en</languageCode><confidenceLevel>0.9</confidenceLevel>"
            + "<text>call me at noon</text><parsedText><word><start>0</start><duration>3</duration></word>"
            + "</parsedText></transcriptionMessage></transcription>"
            + "<advertisement><id>7</id><url>http://ads.example/</url></advertisement></V2T>";

    @Test
    public void v2tPartGivesTheTranscript() throws Exception {
        ParsedResponse parsed = ResponseParser.parseBytes(V2T.getBytes("UTF-8"));
        ResponseBody body = ResponseParser.getFirstItem(parsed);
        assertEquals("p", body.id);
        ConfidenceItem best = ResponseParser.findHighestConfidence(body.sections);
        assertEquals("call me at noon", best.name);
        assertEquals(1, best.children.size());
        assertEquals(1, parsed.messages.size());
    }
}
