// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a control action; posting it has
// the device carry it out and fills in the output arguments. Not the real library.
package org.cybergarage.upnp;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final Service service;
    private final String name;
    private final Map<String, String> arguments = new HashMap<String, String>();

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setArgumentValue(String argName, String value) {
        arguments.put(argName, value);
    }

    /** An input as set, or after postControlAction() an output; null if there is none. */
    public String getArgumentValue(String argName) {
        return arguments.get(argName);
    }

    /** true when the device carried the action out. */
    public boolean postControlAction() {
        return service.getDevice().perform(name, arguments);
    }
}
