// Stand-in for Minecraft 1.12.2's PropertyBool (not the game's code): a true/false block-state property.
package net.minecraft.block.properties;

public class PropertyBool implements IProperty<Boolean> {
    private final String name;

    private PropertyBool(String name) {
        this.name = name;
    }

    public static PropertyBool create(String name) {
        return new PropertyBool(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
