package com.lanrerex.netmgr;

import com.lanrerex.runtime.IdFormatter;

public final class CommandFormatter {

    /**
     * List of command names. Must be sorted by the 'code' field (1st parameter)
     * in ascending order, as it is binary searched
     */
    protected static final CommandEntry[] COMMANDS = {
        new CommandEntry(0, "Forward-V"),
        new CommandEntry(1, "Download-V"),
        new CommandEntry(2, "Download-M"),
        new CommandEntry(3, "Download-N"),
        new CommandEntry(4, "Acknowledge-V"),
        new CommandEntry(5, "Acknowledge-M"),
        new CommandEntry(6, "Acknowledge-N"),
        new CommandEntry(7, "Upload-V"),
        new CommandEntry(8, "Upload-M"),
        new CommandEntry(9, "Upload-N"),
        new CommandEntry(10, "Rating-T"),
        new CommandEntry(11, "SetPreference-T"),
        new CommandEntry(12, "GetPreference-T"),
        new CommandEntry(13, "SetGreeting-T"),
        new CommandEntry(14, "DeleteSubscription-T"),
        new CommandEntry(15, "GetSubscription-T"),
        new CommandEntry(16, "SetSubscription-T"),
        new CommandEntry(17, "GetPlans-T"),
        new CommandEntry(18, "GetVMSInfo-T"),
        new CommandEntry(19, "GetMiniSvc-T")
    };

    /**
     * Builds the header string for the given command
     *
     * @return formatted string, or <code>null</code> if the command is unknown
     */
    public static String formatCommand(final CommandId cmdId, final String from,
                                       final int commandType) {

        // Finds the lowest index whose code is >= cmdId.code. If no code is that large, hi stays
        // at the last index, so the equality check below still decides whether the code is known.
        StringBuffer ret = new StringBuffer();
        int lo = 0;
        int hi = COMMANDS.length - 1;
        String result = null;

        // lo < hi (not <=) with hi = mid keeps hi on a valid index. Each step shrinks the range,
        // so the loop ends. This only works while COMMANDS is sorted ascending by code.
        while (lo < hi) {
            final int mid = (lo + hi) / 2;
            if (COMMANDS[mid].code >= cmdId.code) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }

        // Example: cmdId.code 7 gives
        // "VU=+1<from>;PC=.1;ID=<IdFormatter.format(commandType)>;NA=Upload-V". An unknown code
        // such as 25 gives null.
        final CommandEntry cmd = COMMANDS[hi];
        if (cmd.code == cmdId.code) {
            // VU
            ret.append("VU=");
            //check to see if 1 prefix already exists
            if (!from.startsWith("+1")) {
                // A number that already starts with "+1" is used as is. A null from throws before
                // anything is returned.
                ret.append("+1");
            }

            ret.append(from);

            // PC
            ret.append(";PC=");

            ret.append(".1");
            // ID
            ret.append(";ID=");
            ret.append(IdFormatter.format(commandType, false));

            // NA
            ret.append(";NA=");
            ret.append(cmd.name);
            result = ret.toString();
        }

        return result;
    }
}
