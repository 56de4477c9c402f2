/*
 * Checks that a ProtocolForward prints as port:protocol, and that taking the protocol of a
 * PauseForward makes it print the pause letter P.
 */
package com.server.auditor.ssh.client.forwarding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolForwardTest {

    @Test
    public void formatsPortAndProtocolWithPAsPause() {
        ProtocolForward knock = new ProtocolForward(7000, Protocol.UDP);
        assertEquals("7000:UDP", knock.toString());
        knock.setProtocol(new PauseForward(7000).getProtocol());
        assertEquals("7000:P", knock.toString());
    }
}
