/*
 * Tests a token voucher: giving it puts the paper item in the inventory, and using it checks its
 * condition. On success one is used up, 50 tokens are given and messages are sent; on a failed
 * condition nothing is used up and no tokens are given.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Vouchers. */
class VoucherTest extends ServerTest {

    @Test
    void voucherChecksItsConditionThenIsUsedUpAndRunsItsCommands() throws Exception {
        run("join VoA", "wait 5");
        // Gives two of the token_voucher, which land as one stack of 2 in slot 1.
        call(api("getVoucherManager"), "giveVoucher", "token_voucher", 2, Bukkit.getPlayer("VoA"));
        assertTrue(run("show VoA").contains("1: 2x PAPER \"Token Voucher\" lore: Right click to redeem 50 tokens."));

        // Holding slot 1 and using it redeems one voucher.
        String out = run("hold VoA 1", "use VoA");
        assertTrue(out.contains("Gave 50 Tokens to VoA.") && out.contains("[VoA] You redeemed a token voucher!")
                && out.contains("[VoA] [Prison] Tokens: 50.00"), out);
        // One voucher of the stack of two is left.
        assertTrue(run("show VoA").contains("1: 1x PAPER"));

        // below $100 the condition fails: its message, nothing used up, no tokens
        out = run("console money set VoA 50", "use VoA", "show VoA");
        // The failed check leaves the stack at 1 and gives no tokens.
        assertTrue(out.contains("[VoA] [Prison] You don't meet the requirements of this voucher.") && out.contains("1: 1x PAPER")
                && !out.contains("Gave 50 Tokens"), out);
        run("quit VoA");
    }
}
