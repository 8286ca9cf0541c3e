// Stand-in for the Facebook SDK: HttpMethod of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET
}
