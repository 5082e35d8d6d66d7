// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** One line of a user's coin history. */
final class CashEntry {

    final long userId;
    /** Coins in (+) or out (-). */
    final int amount;
    final String description;
    /** Paid with money (a purchase) rather than with coins. */
    final boolean cashPay;
    final long created;

    CashEntry(long userId, int amount, String description, boolean cashPay, long created) {
        this.userId = userId;
        this.amount = amount;
        this.description = description;
        this.cashPay = cashPay;
        this.created = created;
    }
}
