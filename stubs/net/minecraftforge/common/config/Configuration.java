// Stand-in for Forge 1.12.2's Configuration (not Forge's code): a real settings file in Forge's layout.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A settings file of categories holding typed entries. The layout read and written:
 * <pre>
 * # comment
 * category {
 *     # comment
 *     B:name=true
 *     S:other=4.0
 * }
 * </pre>
 * Parsing is tolerant: blank lines, comments, lines it does not understand and list entries
 * ({@code S:name <} ... {@code >}) are skipped, and a nested block is read as "outer.inner".
 */
public class Configuration {

    private static final String NL = "\n";
    private static final String BAR =
            "##########################################################################################";
    private static final String RULE =
            "#----------------------------------------------------------------------------------------#";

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
        if (file == null || !file.exists()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }

        Deque<ConfigCategory> open = new ArrayDeque<ConfigCategory>();
        boolean inList = false;
        for (String raw : lines) {
            String line = raw.replace("\uFEFF", "").trim();
            if (inList) {
                if (line.endsWith(">")) {
                    inList = false;
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("}")) {
                if (!open.isEmpty()) {
                    open.pop();
                }
                continue;
            }
            if (line.endsWith("{")) {
                String name = unquote(line.substring(0, line.length() - 1).trim());
                if (!open.isEmpty()) {
                    name = open.peek().getName() + "." + name;
                }
                open.push(getCategory(name));
                continue;
            }
            if (line.endsWith("<")) {
                inList = true;
                continue;
            }
            if (open.isEmpty()) {
                continue;
            }
            readEntry(open.peek(), line);
        }
    }

    private static void readEntry(ConfigCategory category, String line) {
        Property.Type type = Property.Type.STRING;
        String rest = line;
        if (line.length() >= 2 && line.charAt(1) == ':') {
            type = Property.Type.tryParse(line.charAt(0));
            rest = line.substring(2);
        }
        int searchFrom = 0;
        if (rest.startsWith("\"")) {
            int close = rest.indexOf('"', 1);
            searchFrom = close < 0 ? 0 : close;
        }
        int eq = rest.indexOf('=', searchFrom);
        if (eq < 0) {
            return;
        }
        String name = unquote(rest.substring(0, eq).trim());
        if (name.isEmpty()) {
            return;
        }
        String value = rest.substring(eq + 1).trim();
        category.put(name, new Property(name, value, type));
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static String quoteIfNeeded(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
                return "\"" + name + "\"";
            }
        }
        return name;
    }

    /** Writes every category and entry to the file (creating its folder) and clears the change flags. */
    public void save() {
        StringBuilder out = new StringBuilder();
        out.append("# Configuration file").append(NL).append(NL);
        for (ConfigCategory category : categories.values()) {
            out.append(BAR).append(NL);
            out.append("# ").append(category.getName()).append(NL);
            if (category.getComment() != null) {
                out.append(RULE).append(NL);
                appendComment(out, "", category.getComment());
            }
            out.append(BAR).append(NL).append(NL);

            out.append(quoteIfNeeded(category.getName())).append(" {").append(NL);
            boolean first = true;
            for (Property property : category.getOrderedValues()) {
                if (!first) {
                    out.append(NL);
                }
                first = false;
                if (property.getComment() != null) {
                    appendComment(out, "    ", property.getComment());
                }
                out.append("    ").append(property.getType().getID()).append(':')
                        .append(quoteIfNeeded(property.getName())).append('=')
                        .append(property.getString()).append(NL);
            }
            out.append("}").append(NL).append(NL).append(NL);
        }

        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write " + file, e);
        }

        changed = false;
        for (ConfigCategory category : categories.values()) {
            category.resetChangedState();
        }
    }

    private static void appendComment(StringBuilder out, String indent, String comment) {
        for (String line : comment.split("\r?\n", -1)) {
            out.append(indent).append("# ").append(line).append(NL);
        }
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
        Property property = getOrAdd(name, category, Boolean.toString(defaultValue), Property.Type.BOOLEAN);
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
        Property property = getOrAdd(name, category, Float.toString(defaultValue), Property.Type.STRING);
        property.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        float value;
        try {
            value = Float.parseFloat(property.getString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        if (Float.isNaN(value)) {
            return defaultValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private Property getOrAdd(String name, String category, String defaultValue, Property.Type type) {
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
