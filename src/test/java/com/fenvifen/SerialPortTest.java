/*
 * Checks the ID-card reader path through SerialPort, with stdout captured. A stop request must
 * print nothing about OnIDMsg, a read request must lead to the printed OnIDMsg callback line, and
 * the server must have seen a ReadIDServer call with a short 0 among its arguments.
 */
package com.fenvifen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnero.SerialPort;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The ID-card reader answers a read request through OnIDMsg. */
public class SerialPortTest extends SdkTestBase {

    @Test
    public void readRequestIsAnsweredThroughOnIdMsg() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(SerialPort.ReadIDServer(SerialPort.TYPE.STOP_ID_IDENTIFY));
            // The pause gives any callback triggered by the stop request time to print before the
            // check.
            Thread.sleep(200);
            assertFalse(printed.toString().contains("OnIDMsg"));
            assertTrue(SerialPort.ReadIDServer(SerialPort.TYPE.REQUEST_ID_IDENTIFY));
            // The expected text must match the printed line exactly, spelling included.
            await("the card", () -> printed.toString().contains("callback serilaport method OnIDMsg()"));
        } finally {
            System.setOut(out);
        }
        // List.contains uses equals, so the value must be boxed as a Short; an Integer 0 would not
        // match.
        assertTrue(server.last("ReadIDServer").contains((short) 0));
    }
}
