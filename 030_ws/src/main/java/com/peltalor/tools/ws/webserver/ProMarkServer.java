/*
 * Runs one embedded Jetty HTTP server that exposes a single servlet, and keeps the table of
 * connected clients keyed by session id. start checks its arguments, stores the solvers and
 * timeout as servlet context attributes for the servlet to read in init, and starts the server;
 * stop shuts it down and removes every client. Changes to the client count and the running state
 * are published as property change events on the Swing event thread. canPlaceOrder applies a
 * per-second order limit. The server and the order limit are static, shared by the instance that
 * getInstance creates on first call.
 */
package com.peltalor.tools.ws.webserver;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.mortbay.http.HttpContext;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.util.LifeCycleEvent;
import org.mortbay.util.LifeCycleListener;

public final class ProMarkServer implements PropertyChangeSource,
        LifeCycleListener {

    /**
     * Context attribute keys shared with the servlet, which reads the solvers and timeout under
     * them.
     */
    final static String SOLVERS = "SOLVERS";
    final static String TIMEOUT = "TIMEOUT";
    final static String IS_SESSION_REQ = "IS_SESSION_REQ";

    /**
     * Concurrent map, read and changed by request threads and by the servlet's idle-client
     * cleaner.
     */
    private ConcurrentHashMap<String, ProMarkClient> clientMap = new ConcurrentHashMap<String, ProMarkClient>();

    private PropertyChangeSupport propertyChangeSupport;

    public static final String CLIENT_COUNT = "ClientCount";

    public static final String SERVER_RUNNING = "ServerRunning";

    private static Server server;

    private static ProMarkServer theOnlyOne;

    private static int maximumOrderLimit;

    /**
     * Start of the current order window; zero until the first order, so the first call always
     * opens a window.
     */
    private long lastOrderTimeStamp;

    /**
     * Orders counted in the current window.
     */
    private int numberOfOrders;

    private ProMarkServer() {
    }

    /**
     * Created lazily on first use.
     */
    private PropertyChangeSupport getPropertyChangeSupport() {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return this.propertyChangeSupport;
    }

    public static ProMarkServer getInstance() {
        if (theOnlyOne == null) {
            theOnlyOne = new ProMarkServer();
        }
        return theOnlyOne;
    }

    public void start(int port, XSolver[] solvers, int timeout,
            int maxOrderLimit) {
        // A running server must be stopped first; a stopped one is replaced below.
        if (server != null && server.isStarted()) {
            throw new IllegalStateException("ProMarkServer is running");
        }

        if (port < 0) {
            throw new IllegalArgumentException("Invalid port " + port);
        }

        if (solvers == null) {
            throw new IllegalArgumentException("null array of Solvers");
        }
        if (solvers.length == 0) {
            throw new IllegalArgumentException("Array of Solvers is null");
        }
        if (Arrays.asList(solvers).contains(null)) {
            throw new IllegalArgumentException(
                    "null element in array of client");
        }

        // A value of -1 turns off idle-client removal in the servlet; any other value must be at
        // least 5000.
        if (timeout != -1 && timeout < 5000) {
            throw new IllegalArgumentException("Unrealistic timeout " + timeout);
        }

        if (maxOrderLimit <= 0) {
            throw new IllegalArgumentException(
                    "Invalid maximum limit for orders/sec" + maxOrderLimit);
        }

        maximumOrderLimit = maxOrderLimit;

        // Detaches from the previous server so its later lifecycle events no longer reach this
        // object.
        if (server != null) {
            server.removeEventListener(this);
        }

        server = new Server();

        SocketListener listener = new SocketListener();

        listener.setPort(port);
        server.addListener(listener);

        ServletHandler servletHandler = new ServletHandler();

        server.addEventListener(this);

        // The servlet reads these attributes in init, so they are set before the server starts.
        servletHandler.getServletContext().setAttribute(SOLVERS, solvers);
        servletHandler.getServletContext().setAttribute(TIMEOUT, timeout);

        // Requests reach the servlet at /promarkservlet under the root context.
        servletHandler.addServlet("name", "/promarkservlet", ProMarkServlet.class
                .getName());

        HttpContext context = new HttpContext();

        context.setContextPath("/");
        context.addHandler(servletHandler);

        server.addContext(context);
        try {
            server.start();
        } catch (Exception e) {
            // Checked start failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public boolean isStarted() {
        if (server == null) {
            return false;
        }
        return server.isStarted();
    }

    public int getNumberOfClients() {
        if (server == null) {
            return 0;
        }
        return clientMap.size();
    }

    public void stop() {
        if (server == null) {
            throw new IllegalStateException("PromarkServer is not running");
        }
        try {
            server.stop();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Once the reference is cleared, isStarted returns false and getNumberOfClients returns 0.
        server = null;

        // Each removal disposes the client and fires a client count event.
        for (ProMarkClient client : clientMap.values()) {
        	removeClient( client.getSessionId());                
        }
    }

    public ProMarkClient getClient(String key) {
        return clientMap.get(key);
    }

    public void addClient(ProMarkClient client) {
        int numbOfClients = clientMap.size();
        // A client with the same session id replaces the earlier one without disposing it; the
        // count then stays the same, and PropertyChangeSupport sends no event when the old and new
        // values are equal.
        clientMap.put(client.getSessionId(), client);
        firePropertyChange(CLIENT_COUNT, numbOfClients, clientMap.size());
    }

    public void removeClient(String sessionId) {
        int numbOfClients = clientMap.size();
        ProMarkClient client = clientMap.remove(sessionId);
        // Only a client actually present is disposed; for an unknown id the count is unchanged, so
        // the event is dropped.
        if (client != null) {
        	client.dispose();
        }
        firePropertyChange(CLIENT_COUNT, numbOfClients, clientMap.size());
    }

    public Collection<ProMarkClient> getClients() {
        return clientMap.values();
    }

    /**
     * Allows at most maximumOrderLimit orders per window, and a window opens with the first order
     * made more than 1000 ms after the last window began. With a limit of 3, calls at 0, 200 and
     * 400 ms return true with counts 1, 2 and 3, a call at 600 ms returns false, and a call at
     * 1001 ms opens a new window with count 1.
     */
    public boolean canPlaceOrder() {
        if (System.currentTimeMillis() - lastOrderTimeStamp > 1000) {
            lastOrderTimeStamp = System.currentTimeMillis();
            numberOfOrders = 1;
            return true;
        }
        if (numberOfOrders < maximumOrderLimit) {
            numberOfOrders++;
            return true;
        }

        return false;

    }

    /**
     * Captures the values now and fires later on the Swing event thread, so listeners may touch
     * Swing components but see the event after the change.
     */
    private void firePropertyChange(final String event, final int oldVal,
            final int newVal) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ProMarkServer.this.getPropertyChangeSupport().firePropertyChange(
                        event, oldVal, newVal);

            }
        });
    }

    private void firePropertyChange(final String event, final boolean oldVal,
            final boolean newVal) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ProMarkServer.this.getPropertyChangeSupport().firePropertyChange(
                        event, oldVal, newVal);

            }
        });
    }

    /** Add PropertyChangeListener. */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name,
            PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(name, l);
    }

    public void lifeCycleStarting(LifeCycleEvent lifeCycleEvent) {
    }

    /**
     * Jetty lifecycle callbacks become SERVER_RUNNING events.
     */
    public void lifeCycleStarted(LifeCycleEvent lifeCycleEvent) {
        firePropertyChange(SERVER_RUNNING, false, true);
    }

    /**
     * A failure is reported the same way as a stop.
     */
    public void lifeCycleFailure(LifeCycleEvent lifeCycleEvent) {
        firePropertyChange(SERVER_RUNNING, true, false);
    }

    public void lifeCycleStopping(LifeCycleEvent lifeCycleEvent) {
    }

    public void lifeCycleStopped(LifeCycleEvent lifeCycleEvent) {
        firePropertyChange(SERVER_RUNNING, true, false);
    }

}
