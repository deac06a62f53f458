package com.lanrirel.tests.util;

import com.lanrirel.tests.LanrirelTests;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * ACRA sender that hands the stack trace of each crash report to the SDK.
 */
public class CrashReportManager implements ReportSender {

    @Override
    public void send(CrashReportData report) {
        LanrirelTests.sendCrashReport(report.getProperty(ReportField.STACK_TRACE));
    }
}
