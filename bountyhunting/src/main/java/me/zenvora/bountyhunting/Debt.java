/*
 * Holds one creditor and the amount owed to them; the creditor is fixed, while BountyHunting
 * changes the amount in place through setDebt.
 */
package me.zenvora.bountyhunting;

import java.util.UUID;

class Debt {
    private final UUID creditor;
    private double debt;

    Debt(UUID creditor, double amount) {
        this.creditor = creditor;
        this.debt = amount;
    }

    double getDebt() {
        return debt;
    }

    UUID getCreditor() {
        return creditor;
    }

    void setDebt(double amount) {
        this.debt = amount;
    }
}
