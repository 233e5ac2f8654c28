// Stand-in for Minecraft 1.12.2's PropertyEnum (not the game's code): a block-state property over an enum's values.
package net.minecraft.block.properties;

import java.util.Arrays;
import java.util.Collection;

public class PropertyEnum<T extends Enum<T>> implements IProperty<T> {
    private final String name;
    private final Class<T> valueClass;

    private PropertyEnum(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public static <T extends Enum<T>> PropertyEnum<T> create(String name, Class<T> valueClass) {
        return new PropertyEnum<T>(name, valueClass);
    }

    /** The enum's values in their declared order; the first is a block's default. */
    public Collection<T> getAllowedValues() {
        return Arrays.asList(valueClass.getEnumConstants());
    }

    @Override
    public String getName() {
        return name;
    }
}
