/*
 * Declares the creation methods through which MMS code obtains its metric records, leaving every
 * concrete record type to a subclass. The class keeps no state and implements nothing, so each
 * record's code value and what its execute call logs come from whichever subclass is supplied. The
 * methods differ only in how many ints, strings and booleans they take and in what order.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * The MessageFactory class is a subclassable factory class for the creation of
 * CM MMS metric records.
 */
public abstract class MessageFactory {

    /**
     * The return type is MetricRecord, so callers can rely only on what that base type offers, not
     * on any concrete record class.
     */
    public abstract MetricRecord createSendMessage (int value1,
                                                    int value2);

    public abstract MetricRecord createQueueSendMessage (int value1,
                                                         int value2,
                                                         int value3);

    public abstract MetricRecord createTimedMessage (int value1,
                                                     int value2,
                                                     int value3,
                                                     int value4);

    /**
     * This variant takes the most arguments, five ints and two strings. The parameter names carry
     * no meaning, so callers and implementations must agree on what each position holds.
     */
    public abstract MetricRecord createFullMessage (int value1,
                                                    int value2,
                                                    int value3,
                                                    int value4,
                                                    int value5,
                                                    String text1,
                                                    String text2);

    public abstract MetricRecord createNamedMessage (int value1,
                                                     int value2,
                                                     int value3,
                                                     int value4,
                                                     String text);

    public abstract MetricRecord createStringMessage (int value1,
                                                      int value2,
                                                      int value3,
                                                      String text);

    public abstract MetricRecord createTextMessage (int value1,
                                                    int value2,
                                                    String text);

    /**
     * Ints and strings are interleaved here, so argument order matters. Swapping an int with a
     * String would not compile, but swapping two ints would compile and go unnoticed.
     */
    public abstract MetricRecord createExtendedTextMessage (int value1,
                                                            int value2,
                                                            String text1,
                                                            int value3,
                                                            String text2);

    /**
     * This is the only variant with a boolean, which sits between the second and third int.
     */
    public abstract MetricRecord createFlaggedMessage (int value1,
                                                       int value2,
                                                       boolean flag,
                                                       int value3,
                                                       int value4);

    public abstract MetricRecord createAckMessage (int value1,
                                                   int value2);

    public abstract MetricRecord createTimedAckMessage (int value1,
                                                        int value2,
                                                        int value3);

    public abstract MetricRecord createNamedAckMessage (int value1,
                                                        int value2,
                                                        String text);

    public abstract MetricRecord createStartMessage (int value1,
                                                     int value2);

    public abstract MetricRecord createStopMessage (int value1,
                                                    int value2);
}
