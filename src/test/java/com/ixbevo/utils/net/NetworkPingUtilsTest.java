/*
 * Expects loopback to answer within 1000 ms, and a name in the reserved .invalid domain, which
 * never resolves, to give false.
 */
package com.ixbevo.utils.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetworkPingUtilsTest {

    @Test
    void pingReachesLoopbackOnly() {
        assertTrue(NetworkPingUtils.ping("127.0.0.1", 1000));
        assertFalse(NetworkPingUtils.ping("no-such-host.invalid", 1000));
    }
}
