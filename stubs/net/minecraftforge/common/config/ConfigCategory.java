// Stand-in for Forge 1.12.2's ConfigCategory (not Forge's code): a named block of entries.
package net.minecraftforge.common.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A category of a settings file: its name, an optional comment and its entries in order. */
public class ConfigCategory {

    private final String name;
    private String comment;
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

    public ConfigCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Property get(String key) {
        return properties.get(key);
    }

    public void put(String key, Property property) {
        properties.put(key, property);
    }

    /** The entries in the order they were read or added. */
    public List<Property> getOrderedValues() {
        return new ArrayList<Property>(properties.values());
    }

    /** True when any entry has been set to a different value since the last save or load. */
    public boolean hasChanged() {
        for (Property property : properties.values()) {
            if (property.hasChanged()) {
                return true;
            }
        }
        return false;
    }
}
