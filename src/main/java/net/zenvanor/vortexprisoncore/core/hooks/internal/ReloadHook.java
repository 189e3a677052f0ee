package net.zenvanor.vortexprisoncore.core.hooks.internal;

/**
 * Hook for running code when the plug-in's configs are reloaded.
 */
public interface ReloadHook {

    void onReload();
}
