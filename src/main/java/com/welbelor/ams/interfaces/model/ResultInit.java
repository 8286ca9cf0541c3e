/*
 * Init result with only the shared code and message, no extra fields.
 */
package com.welbelor.ams.interfaces.model;

import app.sdk.model.base.ResultBase;

public class ResultInit extends ResultBase<ResultInit> {
}
