package com.lanrerex.integration;

/**
 * Generic task that can be scheduled for run.
 */
public interface RunnableTask extends Runnable
{
}
