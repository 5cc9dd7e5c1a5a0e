/*
 * Stand-in for Forge's ForgeConfigSpec: values declared with a Builder (push/pop sections, comment,
 * define), read from a plain TOML file: "[section]" headers and "key = value" lines, dotted path
 * section.key. Unknown keys are ignored, missing or malformed ones keep the default. A missing file
 * is written with the defaults.
 */
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Glue for ModLoader: loads the values from the file, writing a default file if it is missing. */
    public void load(Path file) {
        // Missing or bad values are not written back to the file, unlike Forge, which corrects the
        // file and saves it.
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, defaultText(), StandardCharsets.UTF_8);
            }
            Map<String, String> read = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
            for (ConfigValue<?> v : values) {
                v.load(read.get(v.path), file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> parse(List<String> lines) {
        Map<String, String> out = new HashMap<>();
        String section = "";
        for (String raw : lines) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[[")) {
                section = null; // arrays of tables are not read
            } else if (line.startsWith("[") && line.endsWith("]")) {
                section = unquote(line.substring(1, line.length() - 1).trim());
            } else if (section != null && line.contains("=")) {
                int eq = line.indexOf('=');
                String key = unquote(line.substring(0, eq).trim());
                // Quotes are stripped from values too, so a quoted "true" loads as a boolean,
                // where Forge's TOML reader sees a string and corrects it to the default.
                String value = unquote(line.substring(eq + 1).trim());
                out.put(section.isEmpty() ? key : section + "." + key, value);
            }
        }
        return out;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private String defaultText() {
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            int dot = v.path.lastIndexOf('.');
            String sec = dot < 0 ? "" : v.path.substring(0, dot);
            if (!sec.equals(section)) {
                section = sec;
                if (!sec.isEmpty()) {
                    sb.append(sb.length() > 0 ? "\n" : "").append('[').append(sec).append("]\n");
                }
            }
            if (v.comment != null) {
                sb.append("\t#").append(v.comment).append('\n');
            }
            sb.append('\t').append(v.path.substring(dot + 1)).append(" = ").append(v.defaultValue).append('\n');
        }
        return sb.toString();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                // Forge throws IllegalArgumentException when popping past the root; this stub
                // throws IllegalStateException.
                throw new IllegalStateException("Attempted to pop the config builder's root");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            BooleanValue v = new BooleanValue(String.join(".", full), defaultValue, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private T value;

        protected ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** The value read from the file, or the default when none was read. */
        @Override
        public T get() {
            // Forge throws IllegalStateException when a value is read before its config is loaded;
            // this stub gives the default instead.
            return value != null ? value : defaultValue;
        }

        /** Turns the file's text into a value, or null if the text is not a valid value. */
        protected abstract T convert(String text);

        private void load(String text, Path file) {
            value = text == null ? null : convert(text);
            if (text != null && value == null) {
                System.err.println("[config] " + file + ": bad value '" + text + "' for " + path
                        + ", using default " + defaultValue);
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        protected Boolean convert(String text) {
            return switch (text) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                default -> null;
            };
        }
    }
}
