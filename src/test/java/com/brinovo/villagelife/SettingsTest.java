/*
 * Checks how villagelife.cfg is written, read, clamped and completed, and how the start-up
 * settings and the side decide which handlers exist. Each test builds a TestGame from a given file
 * text, then inspects VillageLifeConfig's static fields, the rewritten file through settingsText
 * and block, or the draws of a rendered frame. The screen tests open the config screen through
 * Loader, change an element and close it. Closing saves, while reload rereads the disk file first.
 */
package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Blocks;
import net.minecraftforge.fml.client.config.IConfigElement;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    /**
     * showGolemPath is absent here because it already defaults to true.
     */
    private static final String ALL_ON = "visualization {\n    B:showHeightMap=true\n    B:showPathLines=true\n"
            + "    B:showPersonalSpace=true\n    B:showDistressCircles=true\n}\n";

    @TempDir
    File dir;

    /**
     * Returns the text from "category {" up to the first closing brace after it, without the
     * brace. A missing category makes indexOf return -1, and substring then throws.
     */
    private static String block(String text, String category) {
        int start = text.indexOf(category + " {");
        return text.substring(start, text.indexOf('}', start));
    }

    /** A villager beside a golem that the mod gives a path toward a zombie 9.5 blocks off. */
    private static CustomIronGolem scene(TestGame game) throws Exception {
        // The villager stands at (0.5, 4.5). The golem goes at -5.5, so the zombie at x 4 is 9.5
        // blocks away on the same z.
        game.villager(0.5, 4.5);
        game.spawn(new EntityIronGolem(game.world), -5.5, 64, 0.5);
        // The mod's replacement golem is taken as the last entity in the list, as in the overlay
        // tests.
        CustomIronGolem golem = (CustomIronGolem) game.world.field_72996_f.get(game.world.field_72996_f.size() - 1);
        game.spawn(new EntityZombie(game.world), 4, 64, 0.5);
        assertTrue(game.tickUntil(() -> golem.getCurrentPath() != null, 20, 0));
        return golem;
    }

    /**
     * Takes the first category with the given name, then its first child with the given name.
     * get() throws if either is absent.
     */
    private static IConfigElement entry(List<IConfigElement> categories, String category, String name) {
        IConfigElement cat = categories.stream().filter(c -> c.getName().equals(category)).findFirst().get();
        return cat.getChildElements().stream().filter(e -> e.getName().equals(name)).findFirst().get();
    }

    /** Job 1: a first start writes villagelife.cfg with every entry at its default in its category. */
    @Test
    void firstStartWritesDefaults() throws Exception {
        // A null settings text means no file exists before the start, so every entry is written at
        // its default.
        String text = new TestGame(dir, Side.SERVER, null).settingsText();
        String qol = block(text, "qol_module");
        String vis = block(text, "visualization");
        for (String entry : new String[] {"B:enableGateOpening=true", "B:enableSmartGateClosing=true",
                "B:avoidPressurePlates=true"}) {
            assertTrue(qol.contains(entry), entry);
        }
        assertTrue(block(text, "personal_space").contains("S:villagerPersonalSpace=4.0"));
        for (String entry : new String[] {"B:showGolemPath=true", "B:showHeightMap=false", "B:showPathLines=false",
                "B:showPersonalSpace=false", "B:showDistressCircles=false"}) {
            assertTrue(vis.contains(entry), entry);
        }
    }

    /** Job 1: values are read from an edited file, personal space clamped into 0.8..4.0, missing entries added. */
    @Test
    void editedFileIsReadClampedAndCompleted() throws Exception {
        // The file names only two entries; the rest must be added at their defaults. The personal
        // space of 10 is clamped down to 4.0.
        TestGame game = new TestGame(dir, Side.SERVER,
                "qol_module {\n    B:enableGateOpening=false\n}\npersonal_space {\n    S:villagerPersonalSpace=10\n}\n");
        assertFalse(VillageLifeConfig.enableGateOpening);
        assertEquals(4.0, VillageLifeConfig.villagerPersonalSpace);
        String text = game.settingsText();
        assertTrue(block(text, "qol_module").contains("B:enableGateOpening=false"));
        assertTrue(block(text, "qol_module").contains("B:avoidPressurePlates=true"));
        assertTrue(block(text, "visualization").contains("B:showDistressCircles=false"));
        // A second load in the same directory, with 0.5, checks the lower clamp of 0.8.
        new TestGame(dir, Side.SERVER, "personal_space {\n    S:villagerPersonalSpace=0.5\n}\n");
        assertEquals(0.8, VillageLifeConfig.villagerPersonalSpace, 1e-6);
    }

    /**
     * Job 1: handlers turned off at start-up stay unregistered when their fields are turned on later (the villager
     * stays on its plate, no overlay draws), and a dedicated server registers no overlay even with all turned on.
     */
    @Test
    void handlersFollowStartUpSettingsAndSide() throws Exception {
        TestGame game = new TestGame(dir, Side.CLIENT,
                "qol_module {\n    B:avoidPressurePlates=false\n}\nvisualization {\n    B:showGolemPath=false\n}\n");
        // The plate covers z -9 to -8, so the villager at -8.5 stands on it.
        game.set(0, 64, -9, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        EntityVillager villager = game.villager(0.5, -8.5);
        // The fields are turned on only after the mod has loaded. The assertions below show that
        // the handlers were chosen from the values read at start-up.
        VillageLifeConfig.avoidPressurePlates = true;
        VillageLifeConfig.SHOW_PATH_LINES = true;
        VillageLifeConfig.SHOW_GOLEM_PATH = true;
        VillageLifeConfig.SHOW_HEIGHT_MAP = true;
        VillageLifeConfig.SHOW_PERSONAL_SPACE = true;
        VillageLifeConfig.showDistressCircles = true;
        scene(game);
        game.tick(5);
        // The villager has not moved in 5 ticks, so no plate avoidance ran. It is 13 blocks from
        // the scene's villager, beyond any personal space.
        assertEquals(Arrays.asList(0.5, 64.0, -8.5),
                Arrays.asList(villager.field_70165_t, villager.field_70163_u, villager.field_70161_v));
        assertTrue(game.frame().isEmpty());

        // A TestGame built on the server side leaves mc null, so the client world and player are
        // attached by hand to see what a frame would draw.
        TestGame server = new TestGame(dir, Side.SERVER, ALL_ON);
        scene(server);
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = new WorldClient(server.world);
        mc.field_71439_g = new EntityPlayerSP(mc.field_71441_e);
        mc.field_71441_e.updateFromServer();
        // Cleared first, so only this frame's draws are checked.
        RenderLog.clear();
        mc.renderFrame(1.0F);
        assertTrue(RenderLog.draws().isEmpty());
    }

    /** Job 2: the screen named by @Mod(guiFactory) lists the categories; an entry set there is saved on closing. */
    @Test
    void settingsScreenSavesOnClose() throws Exception {
        TestGame game = new TestGame(dir, Side.CLIENT, null);
        ConfigGui screen = assertInstanceOf(ConfigGui.class, Loader.openConfigScreen(VillageLife.class, null));
        // The categories must appear in exactly this order.
        assertEquals(Arrays.asList("qol_module", "personal_space", "visualization"),
                screen.configElements.stream().map(IConfigElement::getName).collect(Collectors.toList()));
        // The new value goes only into the screen element; the asserts below show it reaching the
        // field and file once the screen closes.
        entry(screen.configElements, "personal_space", "villagerPersonalSpace").set(2.5);
        Minecraft.func_71410_x().displayGuiScreen(null);
        assertEquals(2.5, VillageLifeConfig.villagerPersonalSpace);
        assertTrue(game.settingsText().contains("S:villagerPersonalSpace=2.5"));
    }

    /** Job 2: reload picks up an edit of the file on disk and drops an edit made on the screen but not saved. */
    @Test
    void reloadRereadsFileAndDropsUnsavedEdits() throws Exception {
        TestGame game = new TestGame(dir, Side.CLIENT, null);
        ConfigGui screen = (ConfigGui) Loader.openConfigScreen(VillageLife.class, null);
        entry(screen.configElements, "qol_module", "enableGateOpening").set(false);
        // The file on disk is edited directly, bypassing the screen.
        String edited = game.settingsText().replace("villagerPersonalSpace=4.0", "villagerPersonalSpace=1.5");
        Files.write(game.configFile().toPath(), edited.getBytes(StandardCharsets.UTF_8));
        VillageLifeConfig.reload();
        assertEquals(1.5, VillageLifeConfig.villagerPersonalSpace);
        // Closing after reload must not write the earlier screen edit: enableGateOpening stays
        // true both in the field and in the file.
        Minecraft.func_71410_x().displayGuiScreen(null);
        assertTrue(VillageLifeConfig.enableGateOpening);
        assertTrue(game.settingsText().contains("B:enableGateOpening=true"));
    }
}
