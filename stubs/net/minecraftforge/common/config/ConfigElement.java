// Stand-in for Forge 1.12.2's ConfigElement (not Forge's code): a settings-screen entry over a category or a property.
package net.minecraftforge.common.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.client.config.IConfigElement;

/**
 * Over a category: its name and one child element per entry. Over a property: its name and value;
 * set changes the property, so its Configuration reports a change.
 */
public class ConfigElement implements IConfigElement {

    private final ConfigCategory category;
    private final Property property;

    public ConfigElement(ConfigCategory category) {
        this.category = category;
        this.property = null;
    }

    public ConfigElement(Property property) {
        this.category = null;
        this.property = property;
    }

    @Override
    public boolean isProperty() {
        return property != null;
    }

    @Override
    public String getName() {
        return property != null ? property.getName() : category.getName();
    }

    @Override
    public List<IConfigElement> getChildElements() {
        if (property != null) {
            return null;
        }
        List<IConfigElement> children = new ArrayList<IConfigElement>();
        for (Property child : category.getOrderedValues()) {
            children.add(new ConfigElement(child));
        }
        return children;
    }

    /** A Boolean for a B: entry, the text otherwise; null for a category. */
    @Override
    public Object get() {
        if (property == null) {
            return null;
        }
        return property.getType() == 'B' ? Boolean.valueOf(property.getString().trim()) : property.getString();
    }

    /** Stores the value's text in the property; not possible on a category. */
    @Override
    public void set(Object value) {
        if (property == null) {
            throw new UnsupportedOperationException("a category has no value");
        }
        if (value == null) {
            throw new IllegalArgumentException("a property value cannot be null");
        }
        property.set(value.toString());
    }
}
