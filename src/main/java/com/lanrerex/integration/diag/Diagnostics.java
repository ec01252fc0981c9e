package com.lanrerex.integration.diag;

import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Submits the metric records of the HTTP requests to the metrics queue.
 */
public final class Diagnostics
{
    public static void submit(final MetricRecord record)
    {
        MetricRecord.submit(record);
    }
}
