// Stand-in for Forge 1.12.2's IModGuiFactory (not Forge's code): how a mod supplies its settings screen.
package net.minecraftforge.fml.client;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/** Made from the class named in @Mod(guiFactory); the mod list asks it for the settings screen. */
public interface IModGuiFactory {

    void initialize(Minecraft minecraftInstance);

    boolean hasConfigGui();

    GuiScreen createConfigGui(GuiScreen parentScreen);

    Set<IModGuiFactory.RuntimeOptionCategoryElement> runtimeGuiCategories();

    /** A category of in-game options, by its parent and child names. */
    public static class RuntimeOptionCategoryElement {
        public final String parent;
        public final String child;

        public RuntimeOptionCategoryElement(String parent, String child) {
            this.parent = parent;
            this.child = child;
        }
    }
}
