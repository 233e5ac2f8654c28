// Stand-in for Forge 1.12.2's GuiConfig (not Forge's code): a settings screen holding its elements.
package net.minecraftforge.fml.client.config;

import java.util.List;

import net.minecraft.client.gui.GuiScreen;

/** A settings screen over a list of elements; the host edits them through IConfigElement.set. */
public class GuiConfig extends GuiScreen {

    public final GuiScreen parentScreen;
    public final List<IConfigElement> configElements;
    public final String modID;
    public final String title;

    /** The two restart flags only mark entries on the real screen; they are not kept here. */
    public GuiConfig(GuiScreen parentScreen, List<IConfigElement> configElements, String modID,
                     boolean allRequireWorldRestart, boolean allRequireMcRestart, String title) {
        this.parentScreen = parentScreen;
        this.configElements = configElements;
        this.modID = modID;
        this.title = title;
    }
}
