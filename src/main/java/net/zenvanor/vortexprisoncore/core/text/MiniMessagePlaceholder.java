package net.zenvanor.vortexprisoncore.core.text;

import java.math.BigDecimal;

import lombok.Getter;

/**
 * A placeholder {@code <name>} of a MiniMessage text and the value it is replaced by.
 */
@Getter
public class MiniMessagePlaceholder {

    private final String placeholder;
    private final String value;

    public MiniMessagePlaceholder(String name, Object value) {
        this.placeholder = "<" + name + ">";
        this.value = value instanceof BigDecimal decimal ? decimal.toPlainString() : String.valueOf(value);
    }
}
