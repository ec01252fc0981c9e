/*
 * Mutable record of one queued HTTP request and its download progress; RequestQueue fills it and
 * RestService reads and updates it.
 */
package com.lanrerex.http;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.integration.FileHolder;

public final class RestRequest {
  
  final RestService owner;

  int type;
  String url;
  byte[] body;
  int clientId;
  int operationId;
  String txnId;
  String filename;
  FileHolder fileSink;
  int bytesReceived;
  CommandCode listener;
  AudioPart callback;
    
  protected RestRequest (RestService rest_service) {
    
    owner = rest_service;
  }
}
