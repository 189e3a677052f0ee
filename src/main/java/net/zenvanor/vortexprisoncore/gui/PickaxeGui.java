/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package net.zenvanor.vortexprisoncore.gui;

public class PickaxeGui {
}
