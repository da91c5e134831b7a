// Stand-in for Cling's Android binding (org.fourthline.cling.android.AndroidUpnpServiceConfiguration), which jUPnP
// lacks and no registry serves: jUPnP's default configuration (Jetty 9 transport). When the setting
// story.lan.address (a system property) names an address, the stack uses that address alone, loopback included.
package org.jupnp.android;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {
    public AndroidUpnpServiceConfiguration() {
        super(false); // the default refuses to run on Android
    }

    @Override
    public StreamClient createStreamClient() {
        // the default hands the Jetty client a configuration it never sets
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                String lan = System.getProperty("story.lan.address");
                return lan == null ? super.isUsableNetworkInterface(iface)
                        : iface.isUp() && Collections.list(iface.getInetAddresses()).contains(InetAddress.getByName(lan));
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                String lan = System.getProperty("story.lan.address");
                return lan == null ? super.isUsableAddress(iface, address) : address.getHostAddress().equals(lan);
            }
        };
    }
}
