/*
 * Result of a set-property call, with only ResultBase's code and message.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.model.ResultBase

class MSGResultSetProperty : ResultBase<MSGResultSetProperty>()
