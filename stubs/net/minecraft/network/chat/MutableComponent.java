// Stand-in for Minecraft's MutableComponent, written for this project: text, appended parts and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    public final List<Component> siblings = new ArrayList<>();
    public Style style = new Style(null, null, null);

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public String getString() {
        StringBuilder string = new StringBuilder(text);
        siblings.forEach(sibling -> string.append(sibling.getString()));
        return string.toString();
    }

    // Stand-in for Minecraft's Style: colour, bold, and the command a click runs.
    public record Style(Integer color, Boolean bold, ClickEvent clickEvent) {
        public Style withColor(int color) { return new Style(color, bold, clickEvent); }
        public Style withBold(Boolean bold) { return new Style(color, bold, clickEvent); }
        public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, bold, clickEvent); }
    }
}
