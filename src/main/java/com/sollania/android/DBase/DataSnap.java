package com.sollania.android.DBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a server answer: the list of rows, whose children are the rows, or one row, whose
 * value is its JSON object.
 */
public class DataSnap {
    private Object value;

    public DataSnap(Object value) {
        this.value = value;
    }

    public List<DataSnap> getChildren() {
        List<DataSnap> children = new ArrayList<>();
        JSONArray rows = (JSONArray) value;
        for (int i = 0; i < rows.length(); i++) {
            children.add(new DataSnap(rows.opt(i)));
        }
        return children;
    }

    public JSONObject getValue() {
        return (JSONObject) value;
    }
}
