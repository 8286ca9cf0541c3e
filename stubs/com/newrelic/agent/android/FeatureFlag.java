// Stand-in for the NewRelic Android agent: FeatureFlag.
package com.newrelic.agent.android;

public enum FeatureFlag {
    NetworkRequests
}
