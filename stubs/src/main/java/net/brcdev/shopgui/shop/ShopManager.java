// Stand-in for ShopGUI+ (net.brcdev.shopgui.shop.ShopManager): only its ShopAction, what a transaction does.
package net.brcdev.shopgui.shop;

public class ShopManager {

    public enum ShopAction {
        BUY, SELL, SELL_ALL
    }
}
