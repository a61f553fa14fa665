// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a control action; posting it has
// the device carry it out. Not the real library.
package org.cybergarage.upnp;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final Device device;
    private final String name;
    private final Map<String, String> arguments = new HashMap<String, String>();

    Action(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    public void setArgumentValue(String argName, String value) {
        arguments.put(argName, value);
    }

    /** true when the device carried the action out. */
    public boolean postControlAction() {
        return device.perform(name, arguments);
    }
}
