/*
 * Plain holder of a condition id, a condition string and a command list; the list reference is
 * stored and returned as passed, not copied.
 */
package net.zenvanor.vortexprisoncore.api.voucher;

import java.util.List;

public class VoucherCondition {

    private String id;
    private String condition;
    private List<String> commands;

    public VoucherCondition(String id, String condition, List<String> commands) {
        this.id = id;
        this.condition = condition;
        this.commands = commands;
    }

    public String getId() {
        return id;
    }

    public String getCondition() {
        return condition;
    }

    public List<String> getCommands() {
        return commands;
    }

}
