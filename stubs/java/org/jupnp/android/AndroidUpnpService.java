// Stand-in for Cling's Android binding (org.fourthline.cling.android.AndroidUpnpService), which jUPnP lacks and
// no registry serves: the binder interface of AndroidUpnpServiceImpl.
package org.jupnp.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Unlike Cling's interface, this one has no get() or getConfiguration().
 */
public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
