package me.zenvora.bountyhunting;

/**
 * UUID is a type parameter, hence the casts of getCreditor().
 */
class Debt<UUID> {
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
