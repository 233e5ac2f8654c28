/*
 * Builds the in-game configuration screen for the mod. The screen gets one element per category of
 * the shared VillageLifeConfig configuration, and it re-syncs the config once the screen closes.
 */
package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.common.config.ConfigElement;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.client.config.GuiConfig;
import net.minecraftforge.fml.client.config.IConfigElement;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ConfigGui extends GuiConfig {
    public ConfigGui(GuiScreen parentScreen) {
        // Uses "villagelife" as the mod id, and neither restart flag is set, so no entry is marked
        // as needing a world or game restart.
        super(parentScreen,
                getConfigElements(),
                "villagelife",
                false,
                false,
                "VillageLife Plus Configuration");
    }

    /**
     * If getConfig returns null, the list is empty and the screen shows no entries.
     */
    private static List<IConfigElement> getConfigElements() {
        List<IConfigElement> list = new ArrayList<>();

        Configuration config = VillageLifeConfig.getConfig();
        if (config != null) {
            for (String category : config.getCategoryNames()) {
                list.add(new ConfigElement(config.getCategory(category)));
            }
        }
        return list;
    }

    /**
     * The super call runs first, so any edits are applied before syncConfig reads them back.
     */
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        VillageLifeConfig.syncConfig();
    }
}
