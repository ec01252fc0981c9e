/*
 * Holds the results of parsing one server reply: a status string and vectors of transcriptions and
 * advertisements.
 */
package com.lanrerex.vtt;

import java.util.Vector;

public final class ServerResponse {
    public String status;
    public Vector transcriptions;
    public Vector advertisements;
    
    /**
     * Default constructor.
     */
    public ServerResponse() {
        status = null;
        transcriptions = null;
        advertisements = null;
    }
}
