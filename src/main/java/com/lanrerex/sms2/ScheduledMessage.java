package com.lanrerex.sms2;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.runtime.IdFormatter;

import java.util.StringTokenizer;

public final class ScheduledMessage implements ParseResult {
        public String text = "";
        public int deliveryTime = 0;
        public int delay = 0;
        public int priority = 1; // 1 is base priority

        public ScheduledMessage(int deliverytime, String t) {
                this.deliveryTime = deliverytime;
                this.text = t;
                this.priority =1;
        }

        public ScheduledMessage(int deliverytime, String t, int delay, int priority) {
                this.deliveryTime = deliverytime;
                this.text = t;
                this.delay = delay;
                this.priority =priority;
        }

        public static ParseResult parse(String orig) {
                ScheduledMessage retVal = null;

                StringTokenizer st = new StringTokenizer(orig, ",");

                try {
                        String dataTime = st.nextToken();
                        String delay = st.nextToken();

                        int dt = IdFormatter.parseInt(dataTime);
                        int ldelay = IdFormatter.parseInt(delay);

                        if (dt <= 0 || ldelay <= 0) {
                            DebugLog.logError(33,"deliveryTime %d, delay %d", dt, ldelay);
                        } else {
                            String text = "";

                            if (st.hasMoreTokens()) {
                                text = st.nextToken();
                            }

                            int now = (int) (System.currentTimeMillis() / 1000L);

                            if (dt > now) {
                                dt = now;
                            }

                            retVal = new ScheduledMessage(dt, text);
                            retVal.delay = ldelay;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }

                return retVal;
        }

}
