// Stand-in for Forge 1.12.2's Property (not Forge's code): one typed entry of a settings file.
package net.minecraftforge.common.config;

/**
 * A named entry with a type letter, a value kept as text and a comment. Setting a different value
 * marks the property changed, which makes its Configuration report a change.
 */
public class Property {

    /** The entry types, each with the letter written before the name in the file. */
    public enum Type {
        STRING('S'), INTEGER('I'), BOOLEAN('B'), DOUBLE('D');

        private final char id;

        Type(char id) {
            this.id = id;
        }

        public char getID() {
            return id;
        }

        /** The type for a letter from the file; an unknown letter reads as STRING. */
        public static Type tryParse(char id) {
            for (Type type : values()) {
                if (type.id == Character.toUpperCase(id)) {
                    return type;
                }
            }
            return STRING;
        }
    }

    private final String name;
    private final Type type;
    private String value;
    private String comment;
    private boolean changed;

    public Property(String name, String value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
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
