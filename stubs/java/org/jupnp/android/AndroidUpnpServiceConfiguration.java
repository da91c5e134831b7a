// Stand-in for Cling's Android binding (org.fourthline.cling.android.AndroidUpnpServiceConfiguration), which jUPnP
// lacks and no registry serves: jUPnP's default configuration (Jetty 9 transport), each stack with its own Jetty
// server. When the setting story.lan.address (a system property) names an address, the stack uses that address
// alone, loopback included.
package org.jupnp.android;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

/**
 * Unlike Cling's Android configuration, which sets a 3000 ms registry maintenance interval, SAX
 * descriptor binders and the /upnp namespace, this keeps jUPnP's defaults for all three.
 */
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
    public StreamServer createStreamServer(NetworkAddressFactory addresses) {
        // each stack its own Jetty server: jUPnP's JettyServletContainer is one per process and opens no port
        final Server jetty = new Server();
        return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new ServletContainerAdapter() {
            @Override
            public void setExecutorService(ExecutorService executorService) {
            }

            @Override
            public int addConnector(String host, int port) throws java.io.IOException {
                ServerConnector connector = new ServerConnector(jetty);
                connector.setHost(host);
                connector.setPort(port);
                connector.open();
                jetty.addConnector(connector);
                return connector.getLocalPort();
            }

            @Override
            public void registerServlet(String contextPath, Servlet servlet) {
                ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
                handler.setContextPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
                handler.addServlet(new ServletHolder(servlet), "/*");
                jetty.setHandler(handler);
            }

            @Override
            public void startIfNotRunning() {
                try {
                    if (!jetty.isStarted()) {
                        jetty.start();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void stopIfRunning() {
                try {
                    jetty.stop();
                } catch (Exception e) {
                }
            }
        }, addresses.getStreamListenPort()));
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
