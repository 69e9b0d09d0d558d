package com.sollania.android.model;

/**
 * The signed-in agent, kept by PrefApp as JSON.
 */
public class User {
    private int id;

    public User(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
