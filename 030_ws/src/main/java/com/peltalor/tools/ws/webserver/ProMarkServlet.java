/*
 * Serves each GET or POST request as one XML message. The xmlmessage parameter is turned into a
 * query object by XStream and checked for a live session unless it is a login. It is then handed
 * to the solver registered for its exact class, and the reply is written back as XML. init builds
 * the class-to-solver table and the XStream type permissions from the solvers and timeout that
 * ProMarkServer put in the servlet context, and may start a thread that removes idle clients. A
 * login reply registers a new client under the returned session id.
 */
package com.peltalor.tools.ws.webserver;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.login.LoginQuery;
import com.peltalor.tools.ws.services.login.LoginReply;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ProMarkServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger(ProMarkServlet.class);

    private static final long serialVersionUID = 1L;

    /**
     * Filled once in init, keyed by the exact query class each solver reports.
     */
    private HashMap<Class, XSolver> queryType2Solver = new HashMap<Class, XSolver>();

    private XStream xstream;

    /**
     * Null when the timeout is -1; otherwise runs until destroy interrupts it.
     */
    private Thread memoryCleaner;

    @Override
    public void init() throws ServletException {
        // Logs the failure before rethrowing, so it shows in this logger as well as to the
        // container.
        try {
            init0();
        } catch (RuntimeException re) {
            logger.error(re);
            throw re;
        } catch (ServletException se) {
            logger.error(se);
            throw se;
        }

    }

    @Override
    public void destroy() {
        if (memoryCleaner != null) {
            // Interrupting ends the cleaner, which returns when its sleep is interrupted.
            memoryCleaner.interrupt();
            memoryCleaner = null;
        }
        super.destroy();
    }

    private void init0() throws ServletException {
        final XSolver[] solvers = (XSolver[]) getServletContext()
                .getAttribute(ProMarkServer.SOLVERS);

        // Both attributes must be present: a missing TIMEOUT fails on unboxing, before the SOLVERS
        // check below.
        final int timeout = (Integer) getServletContext().getAttribute(
                ProMarkServer.TIMEOUT);

        if (solvers == null) {
            throw new ServletException(
                    "The ServletContext is not initialized. Needs property SOLVERS");
        }

        // check for correctness of the sollvers
        for (int i = 0; i < solvers.length; i++) {
            if (solvers[i] == null) {
                throw new IllegalArgumentException("null solver at [" + i + "]");
            }
            final Class queryClass = solvers[i].getHandledQueryClass();
            // Each solver must name a strict subtype of XQuery, and no two solvers may claim the
            // same class, because routing uses the exact class as key.
            if (XQuery.class == queryClass) {
                throw new IllegalArgumentException(
                        "Query.class is not specific enough");
            }
            if (!(XQuery.class.isAssignableFrom(queryClass))) {
                throw new IllegalArgumentException(queryClass + " at [" + i
                        + "] is not of type Query");
            }
            if (queryType2Solver.containsKey(queryClass)) {
                throw new IllegalArgumentException(queryClass + " at [" + i
                        + "] is already used ");
            }
            queryType2Solver.put(queryClass, solvers[i]);
        }
        // Make XStream
        xstream = new XStream(new DomDriver());
        // only the registered message classes and basic types are instantiated
        xstream.addPermission(NoTypePermission.NONE);
        // With no types allowed to start with, XML can only create null, primitives, arrays,
        // String, ErrorMessageReply, and each solver's query and reply classes with their field
        // classes.
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] { String.class });
        registerClassToXStream(ErrorMessageReply.class);

        // register all the classes which may be used in
        // serialization/deserialization
        for (XSolver solver : solvers) {
            // Field types are walked transitively so nested data objects, such as the price data
            // inside replies, also get an alias and permission.
            final Class qClass = solver.getHandledQueryClass();
            final Class[] replyClasses = solver.getHandledReplyClasses();
            // register query classes
            registerClassToXStream(qClass);
            final Class[] queryFieldClasses = Utils4WebServer
                    .getFieldClasses(qClass);
            for (Class fieldClass : queryFieldClasses) {
                registerClassToXStream(fieldClass);
            }
            // register reply classes
            for (Class replyClass : replyClasses) {
                registerClassToXStream(replyClass);
                final Class[] replyFieldClasses = Utils4WebServer
                        .getFieldClasses(replyClass);
                for (Class replyFieldClass : replyFieldClasses) {
                    registerClassToXStream(replyFieldClass);
                }
            }
        }


        // session timeout
        if (timeout == -1) {
            // A timeout of -1 means clients are never removed for idleness.
            return;
        }
        // memory cleaner
        memoryCleaner = new Thread("Memory Cleaner") {
            public void run() {
                for (;;) {
                    try {
                        // Checks every 5000 ms, so a client can outlive the timeout by up to about
                        // that long.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // collect all the expired sessions
                    final Collection<ProMarkClient> clients = ProMarkServer
                            .getInstance().getClients();
                    for (ProMarkClient client : clients) {
                        // Idle time must strictly exceed the timeout; removal through
                        // ProMarkServer also disposes the client.
                        long delta = client.idleFor();
                        if (delta > timeout) {
                            ProMarkServer.getInstance().removeClient(
                                    client.getSessionId());
                        }
                    }
                }
            }
        };
        memoryCleaner.start();
    }

    /**
     * Aliases the class by its simple name with the first letter lowercased, so
     * PriceSubscribeQuery is written and read as the element priceSubscribeQuery, and allows the
     * class for deserialization.
     */
    private void registerClassToXStream(Class c) {
        String alias = c.getName();
        final int indexOfLastDot = alias.lastIndexOf('.');
        alias = alias.substring(indexOfLastDot + 1, indexOfLastDot + 2)
                .toLowerCase()
                + alias.substring(indexOfLastDot + 2, alias.length());
        xstream.alias(alias, c);
        xstream.allowTypes(new Class[] { c });
    }

    public void doGet(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) throws IOException {
        // GET takes the same path as POST, so the message can also arrive as a query string
        // parameter.
        doPost(httpRequest, httpResponse);
    }

    public void doPost(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) throws IOException {
        PrintWriter out = httpResponse.getWriter();
        // Every answer, errors included, is XML marked as not cacheable.
        httpResponse.setContentType("text/xml");
        httpResponse.setHeader("Cache-Control", "no-cache");
        String xmlMessage = httpRequest.getParameter("xmlmessage");
        if (xmlMessage == null) {
            ErrorMessageReply emr = new ErrorMessageReply(
                    "no 'xmlmessage' was posted");
            // No query was parsed, so the error has no id to match.
            emr.id = null;
            emr.timestamp = new Date().toString();
            out.println(xstream.toXML(emr));
            return;
        }

        XQuery query = null;
        try {
            // reject DTDs so that no external entities are resolved
            if (xmlMessage.toUpperCase(Locale.ROOT).contains("<!DOCTYPE")) {
                throw new RuntimeException("DOCTYPE declarations are not allowed.");
            }
            // A message that decodes to something other than a query fails this cast and is
            // answered by the catch below.
            query = (XQuery) xstream.fromXML(xmlMessage);

            // Login is the only query accepted without a session; any other query must name a
            // client that is still registered, and each such request refreshes that client's idle
            // timestamp.
            if (!(query instanceof LoginQuery)) {
                if (query.sessionId != null) {
                    ProMarkClient client = ProMarkServer.getInstance()
                            .getClient(query.sessionId);
                    if (client != null) {
                        client.updateTimestamp();
                    } else {
                        throw new RuntimeException("Session Id: '"
                                + query.sessionId
                                + "' is either expired or was never allocated.");
                    }
                } else {
                    throw new RuntimeException("SessionId is null.");
                }
            }

            XReply reply = executeQuery(query);

            // Copies the request id so the caller can match the reply to its query.
            reply.id = query.id;
            out.println(xstream.toXML(reply));

            // The client is registered only after the login reply is written, under the session id
            // the login solver chose.
            if (reply instanceof LoginReply) {
                final String sessionId = ((LoginReply) reply).sessionId;
                ProMarkServer.getInstance().addClient( 
                        new ProMarkClient(sessionId));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a solver, is reported with the INVALID_XML
            // code, its message and the full stack trace.
            ErrorMessageReply emr = new ErrorMessageReply(
                    "Exception when parsing xml: " + e.getMessage(),
                    ErrorMessageReply.INVALID_XML);
            // The id is kept only if parsing got far enough to produce a query.
            emr.id = query == null ? null : query.id;
            emr.timestamp = new Date().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(baos);
            e.printStackTrace(pw);
            pw.flush();
            emr.stack = baos.toString();
            out.println(xstream.toXML(emr));
            logger.error(e);
        }
    }

    private XReply executeQuery(XQuery q) throws Exception {
        // Lookup uses the exact runtime class, so a subclass of a registered query finds no
        // solver.
        XSolver s = queryType2Solver.get(q.getClass());
        if (s == null) {
            // A missing solver is answered as a normal reply, so the query id is still set on it
            // afterwards.
            return new ErrorMessageReply(
                    "No Solver registered to handle the given query class: "
                            + q.getClass(),
                    ErrorMessageReply.INVALID_XML);
        }
        return s.execute(q);
    }
}
