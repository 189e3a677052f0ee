/*
 * Maps a plug-in name to its shop hook and records which shop hook is chosen; only "ShopGUIPlus"
 * resolves, to one shared instance, and any other name gives null.
 */
package net.zenvanor.vortexprisoncore.core.hooks.plugin;

import net.zenvanor.vortexprisoncore.core.hooks.internal.types.ShopHook;

/**
 * The shop hooks by the name of their plug-in
 */
public final class HookManager {

    private static final ShopHook SHOP_GUI_PLUS = new ShopGuiPlusHook();
    private static String enabledShopHook;

    private HookManager() {
    }

    public static ShopHook getShopHook(String name) {
        return "ShopGUIPlus".equals(name) ? SHOP_GUI_PLUS : null;
    }

    public static void setEnabledShopHook(String name) {
        enabledShopHook = name;
    }

    static boolean isEnabledShopHook(String name) {
        // False while no hook name has been set.
        return name.equals(enabledShopHook);
    }
}
