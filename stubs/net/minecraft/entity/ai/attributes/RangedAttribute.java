// Stand-in for Minecraft 1.12.2's RangedAttribute (not the game's code): a named attribute with a default.
package net.minecraft.entity.ai.attributes;

public class RangedAttribute implements IAttribute {
    private final double defaultValue;

    public RangedAttribute(String name, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }
}
