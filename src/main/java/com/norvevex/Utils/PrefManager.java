/*
 * Stores the retailer's user ID and password in the private preferences file DMRLogin and reads
 * them back as a map keyed userId and password. Every instance opens that same file, so a new
 * PrefManager sees what another saved.
 */
package com.norvevex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the retailer's login, which every DMR request carries as UserID and Password.
 */
public class PrefManager {

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("DMRLogin", Context.MODE_PRIVATE);
    }

    public void createLogin(String userId, String password) {
        pref.edit().putString("userId", userId).putString("password", password).apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A value never saved comes back as null.
        user.put("userId", pref.getString("userId", null));
        user.put("password", pref.getString("password", null));
        return user;
    }
}
