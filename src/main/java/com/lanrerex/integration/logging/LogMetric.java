package com.lanrerex.integration.logging;

import com.lanrerex.integration.diagnostics.MetricChecker;

/**
 * A metric listener of the logging events: the same check as MetricChecker.
 */
interface LogMetric extends MetricChecker
{
}
