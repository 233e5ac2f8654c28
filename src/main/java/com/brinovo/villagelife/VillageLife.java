/*
 * Sets up the mod at load time. preInit creates the logger, loads the configuration and registers
 * the custom golem entity. init then registers the event handlers on the Forge event bus, adding
 * the rendering visualizers only on the client and only for the options switched on at that
 * moment.
 */
package com.brinovo.villagelife;

import java.io.File;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityRegistry;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.Logger;

/**
 * guiFactory names its class by string, so renaming or moving GuiFactory means changing this value
 * too.
 */
@Mod(
        modid = VillageLife.MODID,
        name = VillageLife.NAME,
        version = VillageLife.VERSION,
        guiFactory = "com.brinovo.villagelife.GuiFactory"
)
public class VillageLife {
    public static final String MODID = "villagelife";
    public static final String NAME = "VillageLife Plus";
    public static final String VERSION = "1.0.1";

    /**
     * Assigned in preInit before VillageLifeConfig.init runs, because init logs through this
     * logger when loading fails.
     */
    public static Logger logger;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        logger = event.getModLog();

        File configFile = new File(event.getModConfigurationDirectory(), "villagelife.cfg");
        VillageLifeConfig.init(configFile);

        // 1 is the entity's network id, which must be unique among this mod's entities. The values
        // after the mod instance are a tracking range of 80, an update frequency of 3 ticks, and
        // velocity updates switched on.
        EntityRegistry.registerModEntity(
                new ResourceLocation(MODID, "custom_iron_golem"),
                CustomIronGolem.class,
                "custom_iron_golem",
                1,
                this,
                80,
                3,
                true
        );
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(new VillagerGateDoorHandler());

        // Config flags are read only once, here, so a change to avoidPressurePlates or to the
        // visual flags below affects registration only on the next start.
        if (VillageLifeConfig.avoidPressurePlates) {
            MinecraftForge.EVENT_BUS.register(new AvoidDangerBlocks());
        }

        MinecraftForge.EVENT_BUS.register(new VillagerPersonalSpace());
        MinecraftForge.EVENT_BUS.register(new GolemSpawnReplacer());
        MinecraftForge.EVENT_BUS.register(VillagerDistressManager.getInstance());
        MinecraftForge.EVENT_BUS.register(new VillagerRepopulator());

        // The visualizers draw with client rendering classes, so they are registered only on the
        // client side.
        if (event.getSide() == Side.CLIENT) {
            if (VillageLifeConfig.SHOW_HEIGHT_MAP) {
                MinecraftForge.EVENT_BUS.register(new GolemHeightVisualizer());
            }
            if (VillageLifeConfig.SHOW_PATH_LINES) {
                MinecraftForge.EVENT_BUS.register(new PathVisualizer());
            }
            if (VillageLifeConfig.SHOW_PERSONAL_SPACE) {
                MinecraftForge.EVENT_BUS.register(new VillagerSpaceVisualizer());
            }
            if (VillageLifeConfig.showDistressCircles) {
                MinecraftForge.EVENT_BUS.register(new DistressVisualizer());
            }
            if (VillageLifeConfig.SHOW_GOLEM_PATH) {
                MinecraftForge.EVENT_BUS.register(new GolemPathVisualizer());
            }
        }
    }
}
