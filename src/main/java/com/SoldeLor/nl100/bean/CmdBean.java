package com.SoldeLor.nl100.bean;

/**
 * An OBD request (e.g. mode 06 "0621") with its display name.
 */
public class CmdBean {
    private String cmd;
    private String name;

    public CmdBean(String cmd, String name) {
        this.cmd = cmd;
        this.name = name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getName() {
        return name;
    }
}
