/*
 * Boots the app with one Google account and a store listing gems, then launches it; bindStore's
 * package check is the only assertion.
 */
package com.bramevia.game;

import com.android.vending.billing.PlayStoreBilling;

import org.junit.Test;

/**
 * Starts the app under Robolectric, its host here; no test. Run: mvn test -Dtest=Start -Drobolectric.logging=stdout
 */
public class Start extends GameTestBase {
    @Test
    public void start() {
        addAccount("player@example.com");
        PlayStoreBilling store = new PlayStoreBilling(app());
        store.list("gems", "Gems", "0,99 €", 990000, "EUR");
        bindStore(store);
        launch();
    }
}
