package com.lanrerex.netmgr;

/**
 * One code-to-name pair of the COMMANDS table. It is looked up by code.
 */
public final class CommandEntry {

    /** Code of the command */
    public int code;

    /** Name of the command */
    public String name;


    /**
     * Instantiates a new entry of the commands dictionary
     * 
     * @param code Numeric code of the command
     * @param name Name of the command
     */
    public CommandEntry(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

}
