package stubserver;

/** Tests only: credits coins as a verified purchase would (Play Billing finds no store under Robolectric). */
public final class TestCoins {
    private TestCoins() {
    }

    public static void credit(StubServer server, String login, int coins) {
        synchronized (server.store) {
            server.store.changeMoney(server.store.userByLogin(login), coins, "test purchase", true);
        }
    }
}
