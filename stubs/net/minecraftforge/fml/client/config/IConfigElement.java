// Stand-in for Forge 1.12.2's IConfigElement (not Forge's code): the few methods the stand-in uses.
package net.minecraftforge.fml.client.config;

import java.util.List;

/** An entry shown on a settings screen: a category with children, or a property with a value. */
public interface IConfigElement {

    /** True for a property, false for a category. */
    boolean isProperty();

    String getName();

    /** A category's elements, one per entry; null for a property. */
    List<IConfigElement> getChildElements();

    /** A property's current value; null for a category. */
    Object get();

    /** Changes a property's value. */
    void set(Object value);
}
