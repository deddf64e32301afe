/*
 * Holds one shared UDPAppender and one MulticastRedirector in static fields for the whole process.
 * log4jSetupUDPAppender creates the appender once and adds it to the root logger's first
 * AsyncAppender if there is one. log4jUDPAppenderAddModule adds it to a named logger, inside that
 * logger's first AsyncAppender when present, unless it is already there. print, println,
 * setThreshold and getThreshold use the appender only after it has been set up.
 * setUpMulticastSysoutRedirect reads the group for an application name from a config file and
 * sends System.out and System.err to it, and tearDownMulticastSysoutRedirect restores them.
 */
package com.lordetor.util.log.udp;

import com.lordetor.util.misc.DebugUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Sends log4j output and System.out/System.err to UDP multicast groups.
 */
public class Log4jRedirector {
    public static String DEFAULT_LOG4J_FILENAME = "config/log/log4j.xml";

    public static String DEFAULT_MULTICAST_FILENAME = "config/multicast.cfg";

    public static String DEFAULT_PATTERNLAYOUT = "%d{ABSOLUTE} %-5p [%c{1}] %m%n";

    private static UDPAppender udpappender;

    private static MulticastRedirector redirector;

    /**
     * A name ending in ".xml" (case-sensitive) goes to the DOM configurator, anything else to the
     * properties configurator; a null filename throws NullPointerException from endsWith.
     */
    public static void log4jConfigure(String filename) {
        try {
            if (filename.endsWith(".xml")) {
                DOMConfigurator.configure(filename);
            } else {
                PropertyConfigurator.configure(filename);
            }
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at appenders attached directly to the logger and returns the first AsyncAppender
     * found, or null.
     */
    private static AsyncAppender findFirstAsyncAppender(Logger logger) {
        if (logger == null)
            return null;
        for (Enumeration e = logger.getAllAppenders(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof AsyncAppender) {
                return (AsyncAppender) o;
            }
        }
        return null;
    }

    /**
     * Without a set-up appender the text goes to System.out; with one, each call becomes one
     * datagram.
     */
    public static void print(Object o) {
        if (udpappender != null) {
            udpappender.write(o, false);
        } else {
            System.out.print(o);
        }
    }

    public static void println(Object o) {
        if (udpappender != null) {
            udpappender.write(o, true);
        } else {
            System.out.println(o);
        }
    }

    public static void log4jSetupUDPAppender(MulticastConfig.MultiGroup group, String patternlayout) {
        Log4jRedirector.log4jSetupUDPAppender(group.getMULTICAST_ADDRESS(), group.getMULTICAST_PORT(), patternlayout,
                group.getMULTICAST_LEVEL());
    }

    /**
     * A second call only prints a message and ignores its arguments. An unrecognised level name
     * sets the threshold to ALL.
     */
    public static void log4jSetupUDPAppender(String host, int port, String patternlayout, String level) {
        if (udpappender != null) {
            System.err.println("UDPAppender has been setup!");
            return;
        }
        udpappender = new UDPAppender(new PatternLayout(patternlayout), host, port);
        udpappender.setName(UDPAppender.class.getSimpleName());
        udpappender.setThreshold(Level.toLevel(level, Level.ALL));
        udpappender.activateOptions();

        // If the root logger has no AsyncAppender, this method attaches the appender to no logger,
        // and only log4jUDPAppenderAddModule attaches it.
        AsyncAppender as = findFirstAsyncAppender(Logger.getRootLogger());
        if (as != null)
            as.addAppender(udpappender);

    }

    public static void setThreshold(Level level) {
        if (udpappender != null) {
            DebugUtil.show("UDPAppender is set to " + level + " level");
            udpappender.setThreshold(level);
        } else
            System.out.println("UDPAppender is not start");
    }

    /**
     * Returns Level.OFF when no appender has been set up.
     */
    public static Priority getThreshold() {
        if (udpappender != null) {
            return udpappender.getThreshold();
        }
        System.out.println("UDPAppender is not start");
        return Level.OFF;
    }

    /**
     * Needs udpappender to be non-null because it matches by the appender's name; it is only
     * reached after that check in log4jUDPAppenderAddModule.
     */
    private static boolean isUDPAppenderExists(Logger logger) {
        Appender appender = logger.getAppender(udpappender.getName());
        if (appender != null)
            return true;
        AsyncAppender as = findFirstAsyncAppender(logger);
        if (as != null) {
            return as.getAppender(udpappender.getName()) != null;
        } else {
            return false;
        }
    }

    private static void addUDPAppenderToLogger(Logger logger) {
        if (isUDPAppenderExists(logger)) {
            System.out.println("UDPAppender already exists in logger " + logger.getName());
            return;
        }
        AsyncAppender as = findFirstAsyncAppender(logger);
        if (as == null)
            logger.addAppender(udpappender);
        else
            as.addAppender(udpappender);
    }

    public static void log4jUDPAppenderAddModule(String name) {
        if (udpappender == null) {
            System.err.println("UDPAppender has not been setup. Please setup it.");
            return;
        }
        Logger logger = Logger.getLogger(name);
        if (logger == null) {
            System.err.println("No Logger with name " + name);
            return;
        }
        addUDPAppenderToLogger(logger);
    }

    /**
     * Loads the file into MulticastConfig's shared properties, then builds a group for the name;
     * missing keys keep the MultiGroup defaults.
     */
    public static MulticastConfig.MultiGroup getMulticastGroup(String appclassname, String filename) {
        MulticastConfig.load(filename);
        MulticastConfig.MultiGroup gr = MulticastConfig.get(appclassname);
        return gr;
    }

    /**
     * Only the first successful call has any effect. If the redirector constructor throws, the
     * trace is printed and redirector stays null, so a later call can try again.
     */
    public static void setUpMulticastSysoutRedirect(String appclassname, String multicastfilename) {
        if (redirector != null)
            return;
        try {
            MulticastConfig.MultiGroup gr = getMulticastGroup(appclassname, multicastfilename);
            System.out.println("Log4jRedirector.setUpMulticastSysoutRedirect(): AppName = " + appclassname
                    + ", address = " + gr);
            redirector = new MulticastRedirector(gr);
            // Passing true keeps the replaced console streams as a second output, so text still
            // shows locally.
            redirector.redirectSysOut(true);
            redirector.redirectSysErr(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores System.err before System.out; clearing redirector lets a later set-up run again.
     */
    public static void tearDownMulticastSysoutRedirect() {
        if (redirector == null)
            return;
        redirector.unRedirectSysErr();
        redirector.unRedirectSysOut();
        redirector = null;
    }
}
