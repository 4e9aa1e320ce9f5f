/*
 * Holds one SLF4J logger for the whole library, plus static helpers that only build message text:
 * a bracketed level prefix, or box-drawing lines for a multi-line block. Callers pass the built
 * string to the logger themselves, as in TSLog.logger.info(TSLog.ok(...)).
 */
package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's logger, and the helpers that turn a message into the line it prints.
 */
public class TSLog {
    private static final String BOX_LINE = "════════════════════════════════════════";

    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    public static String error(String message) {
        return "[ERROR] " + message;
    }

    public static String warn(String message) {
        return "[WARN] " + message;
    }

    public static String info(String message) {
        return "[INFO] " + message;
    }

    public static String ok(String message) {
        return "[OK] " + message;
    }

    /** Opens a box: a rule, the title, and a rule under it. */
    public static String header(String title) {
        // Begins and ends with a newline and draws no closing rule, so boxRow lines can be
        // appended directly after it.
        return "\n╔" + BOX_LINE + "\n║ " + title + "\n╠" + BOX_LINE + "\n";
    }

    /** One row of a box that header opened. */
    public static String boxRow(String row) {
        return "║ " + row + "\n";
    }
}
