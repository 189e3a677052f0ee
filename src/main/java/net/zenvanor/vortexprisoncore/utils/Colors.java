/*
 * Turns text into Adventure components by passing each call straight to
 * AdventureUtils.formatComponent, without the Lang static placeholders that Lang.get applies
 * first.
 */
package net.zenvanor.vortexprisoncore.utils;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;

public class Colors {

    public static Component formatComponent(String text) {
        return AdventureUtils.formatComponent(text);
    }

    public static List<Component> formatComponent(List<String> texts) {
        return AdventureUtils.formatComponent(texts);
    }
}
