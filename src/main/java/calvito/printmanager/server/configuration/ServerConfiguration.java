/*
 * Holds the server's settings as plain fields: the stylesheet, precompiled, request, output,
 * status and working directories, a stylesheet count and a log file. ConfigHandler fills these
 * fields through the public setters while a file is parsed. Each field starts as null, or 0 for
 * the count, and keeps that value unless a setter is called. A separate table keyed by entry name
 * holds ConfigEntry objects, and its accessors are private.
 */
package calvito.printmanager.server.configuration;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ServerConfiguration {

    /**
     * Maps each entry name to its ConfigEntry; a Hashtable refuses null keys, so an entry without
     * a name cannot be stored.
     */
    Hashtable entries = null;

    private String stylesheetDirectory = null;

    private String precompiledDirectory = null;

    private int stylesheetCount = 0;

    private String requestDirectory = null;

    private String outputDirectory = null;

    private String statusDirectory = null;

    private String workingDirectory = null;

    private String logFile = null;

    public ServerConfiguration() {
        super();
        // An initial capacity of 1 with a load factor of 1 keeps the table minimal; it grows as
        // entries are added.
        this.entries = new Hashtable(1, 1);
    }

    public final String getStylesheetDirectory() {
        return this.stylesheetDirectory;
    }

    public final void setStylesheetDirectory(String stylesheetDirectory) {
        this.stylesheetDirectory = stylesheetDirectory;
    }

    public final String getPrecompiledDirectory() {
        return this.precompiledDirectory;
    }

    public final void setPrecompiledDirectory(String precompiledDirectory) {
        this.precompiledDirectory = precompiledDirectory;
    }

    private int getStylesheetCount() {
        return this.stylesheetCount;
    }

    public final void setStylesheetCount(int stylesheetCount) {
        this.stylesheetCount = stylesheetCount;
    }

    private void addEntry(ConfigEntry entry) {
        // An entry whose name is already present replaces the earlier one.
        this.entries.put(entry.getName(), entry);
    }

    private ConfigEntry getEntry(String name) {
        return (ConfigEntry) this.entries.get(name);
    }

    private Enumeration getEntries() {
        return this.entries.elements();
    }

    public final String getRequestDirectory() {
        return this.requestDirectory;
    }

    public final void setRequestDirectory(String requestDirectory) {
        this.requestDirectory = requestDirectory;
    }

    public final String getOutputDirectory() {
        return this.outputDirectory;
    }

    public final void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public final String getStatusDirectory() {
        return this.statusDirectory;
    }

    public final void setStatusDirectory(String statusDirectory) {
        this.statusDirectory = statusDirectory;
    }

    public final String getWorkingDirectory() {
        return this.workingDirectory;
    }

    public final void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public final String getLogFile() {
        return this.logFile;
    }

    public final void setLogFile(String logfile) {
        this.logFile = logfile;
    }
}
