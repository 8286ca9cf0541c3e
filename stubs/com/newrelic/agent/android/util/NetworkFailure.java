// Stand-in for the NewRelic Android agent: NetworkFailure kinds.
package com.newrelic.agent.android.util;

public enum NetworkFailure {
    BadURL,
    BadServerResponse,
    Unknown
}
