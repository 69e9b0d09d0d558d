package com.sollania.android.model;

import java.util.Calendar;
import java.util.Date;

/**
 * One recharge request of the list: when it came, its table type, the number to recharge, the
 * amount and the group it belongs to.
 */
public class ModelStat {
    private Calendar calendar;
    private int id;
    private String type;
    private String numero;
    private int montant;
    private String groupe;

    public ModelStat(Date date, int id, String type, String numero, int montant, String groupe) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
        this.id = id;
        this.type = type;
        this.numero = numero;
        this.montant = montant;
        this.groupe = groupe;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTel() {
        return numero;
    }

    public int getMontant() {
        return montant;
    }

    public String getGroupe() {
        return groupe;
    }
}
