package com.welbelor.ams.interfaces.model;

import app.sdk.model.base.ResultBase2;

public class ResultInit extends ResultBase2<ResultInit> {
}
