/*
 * Wraps a GregorianCalendar, which carries its own time zone, in the common result shape for
 * getDate.
 */
package com.soltevo.dlm.api.soap;

import java.util.GregorianCalendar;
import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The server's current date and time.
 */
@Getter
@Setter
@NoArgsConstructor
public class DateResult extends SnapManagerResult {
    private GregorianCalendar date;

    /**
     * Forwards the common fields to the superclass and stores the calendar as given, without
     * copying it.
     */
    public DateResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            GregorianCalendar date) {
        super(errorCode, errorString, logMessages, operationId);
        this.date = date;
    }
}
