/*
 * Keeps app state in the default shared preferences: a user object stored as JSON under the "user"
 * key, plus a recharge code, amount, integer id and type string under the keys held in the static
 * fields. Each setter opens an editor, writes one key and commits it synchronously, except
 * deletUser, which removes the user with apply. Getters fall back to "" or 0 when a key is absent,
 * so callers can test for emptiness.
 */
package com.sollania.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class PrefApp {
    /**
     * Preference keys read at every call, so reassigning one sends later reads and writes to a
     * different entry.
     */
    public static String CODE = "code";
    public static String MONTANT = "montant";
    public static String ID = "id";
    public static String TYPE = "type";
    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("user", new Gson().toJson(user));
        editor.commit();
    }

    /**
     * With no saved user the stored string is "", for which Gson returns null, so callers must
     * handle a null user.
     */
    public static User getUser(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(sharedPreferences.getString("user", ""), User.class);
    }


    public static String getCoderecharge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CODE,"");
    }
    public static String getMontantrecharge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MONTANT,"");
    }
    /**
     * Returns 0 when no id has been saved.
     */
    public static int getUssdid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ID,0);
    }

    public static String getUssdtype(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(TYPE,"");
    }
    public static void setMontantrecharge(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(MONTANT, value);
        editor.commit();

    }

    public static void setCoderecharge(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CODE,value);
        editor.commit();
    }
    public static void setUssdid(Context context, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(ID,value);
        editor.commit();
    }
    public static void setUssdtype(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(TYPE,value);
        editor.commit();
    }
    /**
     * Unlike the setters, this uses apply, so the removal is written to disk asynchronously.
     */
    public static void deletUser(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("user");
        editor.apply();
    }
}
