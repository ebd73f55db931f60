/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.belvirix.frwe.utils.net;

public enum HttpMethod {
    GET,
    POST
}
