package com.SoldeLor.nl100.command.utils;

import com.SoldeLor.nl100.command.linklayer.SendFrameObd;

/**
 * One command of an assembled send (LinkWithEcuObd.Begin ... End): what its part of the VCI's
 * reply looks like, so that End can take the reply apart in order.
 */
public class ASSEMBLECHAIN {
    /**
     * The frames sent by this command; null when the VCI answers with one status byte.
     */
    public SendFrameObd inValueAddres;
    /**
     * 1: the reply part is one status byte (0 = ok); 2: the reply part is answer frames.
     */
    public int retType;
}
