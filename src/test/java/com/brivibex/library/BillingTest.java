/*
 * Robolectric tests for buying through the game activity. Each test makes a fresh RSA key pair:
 * the private key signs purchases and the Base64 public key is given to the game as its billing
 * key. PlayStoreStandIn holds static store state: nextPurchase answers the next purchase flow and
 * owned answers the owned-purchase query, and both are reset before every test. Results are
 * checked as recorded callback strings, such as onBuyItemResponse with a success flag and a
 * product or message.
 */
package com.brivibex.library;

import android.util.Base64;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private KeyPair keys;
    private String publicKey;

    @Before
    public void setUp() throws Exception {
        PlayStoreStandIn.nextPurchase = null;
        PlayStoreStandIn.owned.clear();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the key on one line; the connector decodes it with DEFAULT, which accepts
        // that form.
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A purchase as the store signs it, with this test's private key. */
    private Purchase signed(String productId, boolean acknowledged) throws Exception {
        // The JSON sets the product, token, time and flags the purchase reports, and the token
        // follows the id, for example token-coins_100.
        String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId
                + "\",\"purchaseTime\":1700000000000,\"acknowledged\":" + acknowledged + ",\"autoRenewing\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // Signs the exact UTF-8 bytes of json, the same bytes the connector checks as the
        // purchase's original JSON.
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private Game buy(String publicKey, Purchase paid, String productId) throws Exception {
        Game game = new Game().initGame("interstitial-unit", publicKey, "");
        // Set before BuyItem so the purchase flow answers with it; null answers as a cancel.
        PlayStoreStandIn.nextPurchase = paid;
        game.activity.BuyItem(productId);
        Game.idle();
        return game;
    }

    @Test
    public void unpaidStoreCancelsAndUnknownProductFails() throws Exception {
        // With no purchase queued the flow reports user canceled, and a product never fetched
        // reports not found.
        Game game = buy(publicKey, null, "coins_100");
        game.activity.BuyItem("no_such_product");
        Game.idle();
        assertTrue(game.calls.contains("onBuyItemResponse [false, user canceled]"));
        assertTrue(game.calls.contains("onBuyItemResponse [false, the product was not found]"));
        // Neither outcome makes the player a paying user.
        assertFalse(game.activity.IsPayUser());
    }

    @Test
    public void buyBeforeBillingIsReadyFailsAndReconnectsOnce() throws Exception {
        Game game = new Game();
        // InitGame is called directly and not waited on, so billing is not ready when BuyItem
        // runs.
        game.activity.InitGame(Game.CONSUMABLES, Game.NON_CONSUMABLES, Game.SUBSCRIPTIONS, "i", "r", "app", "", "", game.callback);
        game.activity.BuyItem("coins_100");
        game.activity.BuyItem("coins_100");
        Game.idle();
        // Both early purchases fail the same way, yet only one reconnect follows, as the count of
        // price callbacks below shows.
        assertEquals(2, game.count("onBuyItemResponse [false, service unavailable on device]"));
        // Prices reach Unity once from the first connection, and twice from the single reconnect,
        // whose in-app and subscription prices each complete the set again.
        assertEquals(3, game.calls.stream().filter(call -> call.startsWith("onSkuDetailsResponse")).count());
        // After the reconnect the store is reached, and with no purchase queued it answers as a
        // cancel.
        game.activity.BuyItem("coins_100");
        Game.idle();
        assertTrue(game.calls.contains("onBuyItemResponse [false, user canceled]"));
    }

    @Test
    public void signedConsumableMakesAPayingUserAcrossRestarts() throws Exception {
        Game game = buy(publicKey, signed("coins_100", false), "coins_100");
        assertTrue(game.calls.contains("onBuyItemResponse [true, coins_100]"));
        assertTrue(game.activity.IsPayUser());
        // A second Game that was never initialised still sees the paying status, so that status is
        // stored persistently.
        assertTrue(new Game().activity.IsPayUser());
    }

    @Test
    public void signedSubscriptionIsAcknowledged() throws Exception {
        Game game = buy(publicKey, signed("vip_monthly", false), "vip_monthly");
        // The subscription's state update comes just before the buy response, and its purchase
        // time of 1700000000000 ms is reported as 1700000000, in seconds.
        assertEquals("[onSubsItemStateUpdate [vip_monthly, true, 1700000000], onBuyItemResponse [true, vip_monthly]]",
                game.calls.subList(game.calls.size() - 2, game.calls.size()).toString());
        assertTrue(game.activity.IsPayUser());
    }

    @Test
    public void wrongOrMissingSignatureIsRefused() throws Exception {
        KeyPair otherKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String otherKey = Base64.encodeToString(otherKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        // The public key of another pair fails verification, and an empty key is refused before
        // any check.
        for (String key : new String[]{otherKey, ""}) {
            Game game = buy(key, signed("remove_ads", false), "remove_ads");
            // Both cases give the Invalid signature response and never the success response.
            assertTrue(game.calls.contains("onBuyItemResponse [false, Invalid signature]"));
            assertFalse(game.calls.contains("onBuyItemResponse [true, remove_ads]"));
            assertFalse(game.activity.IsPayUser());
        }
    }

    @Test
    public void ownedItemsAreRestoredAtInit() throws Exception {
        // Owned before init, and signed as already acknowledged.
        PlayStoreStandIn.owned.add(signed("vip_monthly", true));
        PlayStoreStandIn.owned.add(signed("remove_ads", true));
        Game game = new Game().initGame("interstitial-unit", publicKey, "");
        // Restored owned items are reported through the same callbacks as new purchases, and the
        // subscription also gets its state update.
        assertTrue(game.calls.contains("onSubsItemStateUpdate [vip_monthly, true, 1700000000]"));
        assertTrue(game.calls.contains("onBuyItemResponse [true, vip_monthly]"));
        assertTrue(game.calls.contains("onBuyItemResponse [true, remove_ads]"));
    }
}
