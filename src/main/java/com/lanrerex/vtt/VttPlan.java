/*
 * Describes one plan. XmlResponseHandler fills instances from plan elements for the plan list, the
 * selected plan and the active plan, and logPlan writes them to the debug log. String fields start
 * empty and numeric codes start at -1, so an unset value can be recognised.
 */
package com.lanrerex.vtt;

import com.lanrerex.integration.logging.Logger;

/**
 * VttPlan represents a VTT plan.
 * <dl>
 * <dt>{@link #planName}</dt> Plan name.
 * <dt>{@link #planType}</dt> Identifies the Plan type.
 * <dt>{@link #planCode}</dt> Plan Id.
 * <dt>{@link #transcriptionMode}</dt> Transcription mode.
 * <dt>{@link #duration}</dt> Plan duration.
 * <dt>{@link #price}</dt> Plan price.
 * <dt>{@link #description}</dt> Plan description
 * <dt>{@link #descriptionEs}</dt> Plan description in Spanish
 * <dt>{@link #planNameEs}</dt> Plan name in Spanish
 * </dl>
 */
public final class VttPlan
{
    public String       planName = "";
    public int          planCode = -1;
    public String       transcriptionMode = "";
    public String       duration = "";
    public String       price = "";
    public int          planType = -1;
    public String       description = "";
    public String       descriptionEs = "";
    public String       planNameEs = "";
    
    public final String getName()
    {
        return planName;
    }

    /**
     * Writes one debug line per field under LOG_ID, each carrying the caller's prefix; description
     * and descriptionEs are not logged.
     */
    public final void logPlan(String prefix)
    {
        final String tag = "VttPlan: ";
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.PlanName = " + planName);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.PlanCode = " + planCode);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.TranscriptionMode = " + transcriptionMode);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.Duration = " + duration);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.Price = " + price);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.PlanType = " + planType);
        Logger.logDebug(LOG_ID, tag + prefix + " - plan.PlanName_Es = " + planNameEs);
    }
    
    /**
     * Log component id; XmlResponseHandler declares the same value.
     */
    final static int LOG_ID = 49;
}
