/*
 * Declares no methods, so it serves only as a type to implement.
 */
package net.zenvanor.vortexprisoncore.api.pickaxe.gui;

public interface PickaxeGui {

}
