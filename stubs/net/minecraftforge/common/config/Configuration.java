// Stand-in for Forge 1.12.2's Configuration (not Forge's code): a real settings file in Forge's layout.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A settings file of categories holding typed entries, each with its comment lines:
 * <pre>
 * category {
 *     # comment
 *     B:name=true
 *     S:other=4.0
 * }
 * </pre>
 */
public class Configuration {
    private final File file;
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<String, ConfigCategory>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
    }

    /** Replaces the in-memory entries with the file's; a missing file gives an empty config. */
    public void load() {
        categories.clear();
        changed = false;
        if (!file.exists()) {
            return;
        }
        ConfigCategory open = null;
        for (String raw : readLines()) {
            String line = raw.trim();
            if (line.endsWith("{")) {
                open = getCategory(line.substring(0, line.length() - 1).trim());
            } else if (line.equals("}")) {
                open = null;
            } else if (open != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 2) {
                String name = line.substring(2, line.indexOf('='));
                open.put(name, new Property(name, line.substring(line.indexOf('=') + 1), line.charAt(0)));
            }
        }
    }

    private List<String> readLines() {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }
    }

    /** Writes every category and entry to the file (creating its folder) and clears the change flags. */
    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n");
        for (ConfigCategory category : categories.values()) {
            out.append("\n");
            if (category.getComment() != null) {
                out.append("# ").append(category.getComment()).append("\n");
            }
            out.append(category.getName()).append(" {\n");
            for (Property property : category.getOrderedValues()) {
                if (property.getComment() != null) {
                    out.append("    # ").append(property.getComment()).append("\n");
                }
                out.append("    ").append(property.getType()).append(':').append(property.getName())
                        .append('=').append(property.getString()).append("\n");
                property.resetChangedState();
            }
            out.append("}\n");
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write " + file, e);
        }
        changed = false;
    }

    /** True when an entry was added or set to a different value since the last load or save. */
    public boolean hasChanged() {
        if (changed) {
            return true;
        }
        for (ConfigCategory category : categories.values()) {
            if (category.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    /** The stored value; a missing entry is added with the default. An unreadable value gives the default. */
    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property property = getOrAdd(name, category, Boolean.toString(defaultValue), 'B');
        property.setComment(comment + " [default: " + defaultValue + "]");
        String value = property.getString().trim();
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * The stored value clamped into [minValue, maxValue]; a missing entry is added with the default,
     * and a value that does not parse gives the default.
     */
    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue,
                          String comment) {
        Property property = getOrAdd(name, category, Float.toString(defaultValue), 'S');
        property.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        try {
            return Math.max(minValue, Math.min(maxValue, Float.parseFloat(property.getString().trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private Property getOrAdd(String name, String category, String defaultValue, char type) {
        ConfigCategory cat = getCategory(category);
        Property property = cat.get(name);
        if (property == null) {
            property = new Property(name, defaultValue, type);
            cat.put(name, property);
            changed = true;
        }
        return property;
    }

    public void addCustomCategoryComment(String category, String comment) {
        getCategory(category).setComment(comment);
    }

    /** The category names in the order they were read or added. */
    public Set<String> getCategoryNames() {
        return new LinkedHashSet<String>(categories.keySet());
    }

    /** The named category, created empty when missing. */
    public ConfigCategory getCategory(String category) {
        ConfigCategory cat = categories.get(category);
        if (cat == null) {
            cat = new ConfigCategory(category);
            categories.put(category, cat);
        }
        return cat;
    }
}
