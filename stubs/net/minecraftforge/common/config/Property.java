// Stand-in for Forge 1.12.2's Property (not Forge's code): one typed entry of a settings file.
package net.minecraftforge.common.config;

/**
 * A named entry with a type letter (B for a boolean, S for text), a value kept as text and a comment. Setting a different value
 * marks the property changed, which makes its Configuration report a change.
 */
public class Property {

    private final String name;
    private final char type;
    private String value;
    private String comment;
    private boolean changed;

    public Property(String name, String value, char type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** The type letter written before the name: B or S. */
    public char getType() {
        return type;
    }

    public String getString() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Stores the value; a value different from the current one marks the property changed. */
    public void set(String newValue) {
        if (newValue == null) {
            throw new IllegalArgumentException("a property value cannot be null");
        }
        if (!newValue.equals(value)) {
            value = newValue;
            changed = true;
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    void resetChangedState() {
        changed = false;
    }
}
