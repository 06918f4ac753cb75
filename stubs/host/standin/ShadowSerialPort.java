/*
 * Stand-in for the serial-port/ID-card reader library behind com.solnero.SerialPort, not the
 * library itself: the Server model's reader answers a read request through SerialPort.OnIDMsg.
 */
package standin;

import com.solnero.SerialPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SerialPort.class)
public class ShadowSerialPort {

    @Implementation
    protected static boolean InitSerialPort(String devPath) {
        return (Boolean) Server.get().handle("InitSerialPort", devPath);
    }

    @Implementation
    protected static boolean ReadIDServer(short type) {
        return (Boolean) Server.get().handle("ReadIDServer", type);
    }

    @Implementation
    protected static void CloseSerialPort() {
        Server.get().handle("CloseSerialPort");
    }
}
