// Stand-in for the LINE SDK: LineApiResponseCode of a login result.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
