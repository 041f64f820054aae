// Stand-in for Forge's ForgeConfigSpec, written for this project: the values a config file holds, with their
// defaults, checks and comments.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;

    // Reads the file; a missing or invalid value is written back as its default, with its comment.
    public void load(CommentedFileConfig file) {
        file.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.check.test(file.get(value.path))) {
                file.set(value.path, value.defaultValue);
                file.setComment(value.path, value.comment);
                corrected = true;
            }
        }
        if (corrected) file.save();
        config = file;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return new ConfigValue<>(this, path, defaultValue, defaultValue.getClass()::isInstance);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(this, path, defaultValue);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(this, path, defaultValue, min, max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementCheck) {
            return new ConfigValue<>(this, path, defaultValue, value -> value instanceof List<?> list && list.stream().allMatch(elementCheck));
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> check;

        ConfigValue(Builder builder, String path, T defaultValue, Predicate<Object> check) {
            this.spec = builder.spec;
            this.path = path;
            this.defaultValue = defaultValue;
            // The builder's comment is never cleared in this stub, so it carries on to every later
            // value; Forge gives a comment only to the next value defined.
            this.comment = builder.comment;
            this.check = check;
            spec.values.add(this);
        }

        public T get() {
            return spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, boolean defaultValue) {
            super(builder, path, defaultValue, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }
    }
}
