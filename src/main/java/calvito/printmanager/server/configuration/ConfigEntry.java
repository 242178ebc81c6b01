/*
 * A plain holder for one named configuration item: a name, a kind taken from the TYPE_ constants,
 * a level that starts at 1, a value, an extra string and a description. Only the name can be read
 * from outside the class, and ServerConfiguration uses it as the key when an entry is stored.
 */
package calvito.printmanager.server.configuration;

public final class ConfigEntry {
    private String name = null;

    /**
     * Holds one of TYPE_NONE, TYPE_SINGLE or TYPE_MULTI; a new entry starts as TYPE_NONE.
     */
    private int type = ConfigEntry.TYPE_NONE;

    private int level = 1;

    private String value = null;

    private String extra = null;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_SINGLE = 1;

    public static final int TYPE_MULTI = 2;

    private String description = null;

    public ConfigEntry() {
    }

    public final String getName() {
        return this.name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private int getType() {
        return this.type;
    }

    private void setType(int type) {
        this.type = type;
    }

    private int getLevel() {
        return this.level;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    private String getValue() {
        return this.value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    private String getExtra() {
        return this.extra;
    }

    private void setExtra(String extra) {
        this.extra = extra;
    }

    private String getDescription() {
        return this.description;
    }

    private void setDescription(String description) {
        this.description = description;
    }
}
