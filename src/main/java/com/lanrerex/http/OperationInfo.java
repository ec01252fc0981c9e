package com.lanrerex.http;

/**
 * The result of the head request, queued as event 3801094 or 3801095 and handed to the client by
 * RestService.handleMessage.
 */
public final class OperationInfo {

  final RestService owner;
  int clientId;
  String filename;
  String txnId;

  protected OperationInfo (RestService rest_service) {

    owner = rest_service;
  }
}
