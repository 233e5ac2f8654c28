/*
 * Holds the mod's settings as static fields that the rest of the mod reads directly, backed by a
 * Forge Configuration file. init must run first to create the Configuration and fill the fields;
 * until then each field keeps its declared initial value. syncConfig and reload both refill every
 * field from the Configuration, and they differ in whether memory or the file wins.
 */
package com.brinovo.villagelife;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

public class VillageLifeConfig {

    public static final boolean DEV_MODE = true;

    /**
     * The visual flags start with the same values as their config defaults, so they match even if
     * loading fails before they are read.
     */
    public static boolean showDistressCircles = false;

    public static boolean SHOW_PERSONAL_SPACE = false;
    public static boolean SHOW_GOLEM_PATH = true;
    public static boolean SHOW_HEIGHT_MAP = false;
    public static boolean SHOW_PATH_LINES = false;

    /**
     * These have no initial values, so they stay false, and villagerPersonalSpace stays 0.0, until
     * loadConfigValues runs.
     */
    public static boolean enableGateOpening;
    public static boolean enableSmartGateClosing;
    public static boolean avoidPressurePlates;

    public static double villagerPersonalSpace;

    private static Configuration config;

    public static void init(File configFile) {
        config = new Configuration(configFile);

        // If loading or reading throws, the error is logged and any field not yet read keeps its
        // previous value. The finally block still runs and saves if anything changed.
        try {
            config.load();
            loadConfigValues();
        } catch (Exception e) {
            VillageLife.logger.error("Could not load settings from " + configFile, e);
            return;
        } finally {
            // Reading a key that is missing from the file adds it with its default and marks the
            // configuration as changed, so a first run writes a complete file.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    private static void loadConfigValues() {
        String categoryQoL = "qol_module";
        config.addCustomCategoryComment(categoryQoL, "Quality of Life improvements for villagers");

        enableGateOpening = config.getBoolean(
                "enableGateOpening",
                categoryQoL,
                true,
                "Allow villagers to open fence gates"
        );

        enableSmartGateClosing = config.getBoolean(
                "enableSmartGateClosing",
                categoryQoL,
                true,
                "Automatically close gates after villagers pass through and fix abandoned open gates"
        );

        avoidPressurePlates = config.getBoolean(
                "avoidPressurePlates",
                categoryQoL,
                true,
                "Prevent villagers from stepping on pressure plates when wandering"
        );

        String categorySpace = "personal_space";
        config.addCustomCategoryComment(categorySpace, "Control villager spacing and collision");

        // Read as a float and widened to double; the allowed range is 0.8 to 4.0 blocks, with a
        // default of 4.0.
        villagerPersonalSpace = config.getFloat(
                "villagerPersonalSpace",
                categorySpace,
                4.0F,
                0.8F,
                4.0F,
                "Minimum distance villagers maintain from each other (in blocks)"
        );

        String categoryVis = "visualization";
        config.addCustomCategoryComment(categoryVis, "Debug visualization options - toggle individual visualization types");

        SHOW_GOLEM_PATH = config.getBoolean(
                "showGolemPath",
                categoryVis,
                true,
                "Show golem pathfinding as green/red 2x2 blocks"
        );

        SHOW_HEIGHT_MAP = config.getBoolean(
                "showHeightMap",
                categoryVis,
                false,
                "Show heightmap grid overlay"
        );

        SHOW_PATH_LINES = config.getBoolean(
                "showPathLines",
                categoryVis,
                false,
                "Show path as colored lines (old visualization)"
        );

        SHOW_PERSONAL_SPACE = config.getBoolean(
                "showPersonalSpace",
                categoryVis,
                false,
                "Show villager personal space circles"
        );

        showDistressCircles = config.getBoolean(
                "showDistressCircles",
                categoryVis,
                false,
                "Show distress signal circles around villagers"
        );
    }

    /**
     * Returns the shared Configuration, which is null until init has run.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Saves in-memory changes first, then re-reads them into the static fields, so edits made to
     * the Configuration object win over the file on disk. Does nothing before init.
     */
    public static void syncConfig() {
        if (config == null) return;

        if (config.hasChanged()) {
            config.save();
        }

        loadConfigValues();
    }

    /**
     * Reverses the order of syncConfig: it reloads from disk first, so the file's values replace
     * the in-memory ones. It then saves only if reading added missing keys.
     */
    public static void reload() {
        if (config == null) return;

        config.load();
        loadConfigValues();

        if (config.hasChanged()) {
            config.save();
        }
    }
}
