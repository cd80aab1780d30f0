package com.caltevan.akario.model.contentdata;

/**
 * Which channel the XMPP service uses for a client request: the XMPP connection or the REST API.
 * toString() is the "requestype" bundle value.
 */
public enum RequestType {
    Xmpp,
    Http
}
