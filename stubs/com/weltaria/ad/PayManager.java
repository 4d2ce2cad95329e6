package com.weltaria.ad;

import android.content.Context;

/**
 * Stand-in for the billing service: it sells nothing and only counts its initialisations.
 */
public class PayManager {

    private static final PayManager instance = new PayManager();

    public int inits;

    public static PayManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        inits++;
    }
}
