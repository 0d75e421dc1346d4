/*
 * Persists the wallet list and the current wallet as JSON strings in one private SharedPreferences
 * file. Each list change reads the whole list, edits it and writes it back, matching wallets by
 * address while ignoring case. The current wallet is a separate stored copy, so list updates do
 * not change it. Writes use apply, which updates the in-memory preferences at once, so a read that
 * follows sees the change. The owner id is only a static field and starts as null in each new
 * process.
 */
package com.lorvoza.bcl_web3_flutter.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wallet list and the current wallet, kept as JSON in SharedPreferences (a wallet is known by its
 * address); the owner id whose signature new wallets carry is kept in memory only.
 */
public final class WalletStorage {
    private static final String PREFS = "bcl_web3_wallets";
    private static final String KEY_LIST = "wallets";
    private static final String KEY_CURRENT = "current_wallet";
    /**
     * Field visibility ANY lets Jackson read and write WalletBean's private fields directly,
     * including those without getters. Turning off FAIL_ON_UNKNOWN_PROPERTIES lets stored JSON
     * with extra keys still load.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static String walletOwnerId;

    private WalletStorage() {
    }

    public static String getWalletOwnerId() {
        return walletOwnerId;
    }

    public static void setWalletOwnerId(String ownerId) {
        walletOwnerId = ownerId;
    }

    public static List<WalletBean> getWalletList(Context context) {
        String json = prefs(context).getString(KEY_LIST, null);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that addWallet and
        // deleteWallet can change. When nothing is stored yet, the result is an empty list.
        return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(read(json, WalletBean[].class)));
    }

    public static WalletBean findWalletByAddress(Context context, String address) {
        for (WalletBean wallet : getWalletList(context)) {
            // Answers the first match, or null when no wallet matches. For example, "0xAbC" finds
            // a wallet stored as "0xabc".
            if (wallet.getAddress().equalsIgnoreCase(address)) {
                return wallet;
            }
        }
        return null;
    }

    /** Adds the wallet, in place of one with the same address. */
    public static void addWallet(Context context, WalletBean wallet) {
        List<WalletBean> wallets = getWalletList(context);
        // Dropping any entry with the same address first keeps at most one entry per address. The
        // new wallet goes to the end of the list.
        wallets.removeIf(w -> w.getAddress().equalsIgnoreCase(wallet.getAddress()));
        wallets.add(wallet);
        saveList(context, wallets);
    }

    public static void updateWallet(Context context, WalletBean wallet) {
        List<WalletBean> wallets = getWalletList(context);
        // Replaces matches in place, keeping their position. When nothing matches, the list is
        // saved unchanged and the wallet is not added.
        for (int i = 0; i < wallets.size(); i++) {
            if (wallets.get(i).getAddress().equalsIgnoreCase(wallet.getAddress())) {
                wallets.set(i, wallet);
            }
        }
        saveList(context, wallets);
    }

    public static void deleteWallet(Context context, WalletBean wallet) {
        List<WalletBean> wallets = getWalletList(context);
        wallets.removeIf(w -> w.getAddress().equalsIgnoreCase(wallet.getAddress()));
        saveList(context, wallets);
    }

    public static WalletBean getCurrentWallet(Context context) {
        String json = prefs(context).getString(KEY_CURRENT, null);
        // Answers a copy decoded from its own key, not an entry taken from the list.
        return json == null ? null : read(json, WalletBean.class);
    }

    /** Makes the wallet the current one; null leaves none. */
    public static void saveCurrentWallet(Context context, WalletBean wallet) {
        // Passing null to putString removes the key, so getCurrentWallet answers null afterwards.
        prefs(context).edit().putString(KEY_CURRENT, wallet == null ? null : write(wallet)).apply();
    }

    private static void saveList(Context context, List<WalletBean> wallets) {
        prefs(context).edit().putString(KEY_LIST, write(wallets)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Turns Jackson's checked IOException into an unchecked IllegalStateException, so callers need
     * no throws clause.
     */
    private static <T> T read(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException("stored wallets unreadable", e);
        }
    }

    private static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
