package com.jalnorio.splitpic.newproject.logic;

import android.content.Context;

/**
 * The app's API access point; SplitPicApp creates one and keeps it.
 */
public class Api {
    private final Context mContext;

    public Api(Context context) {
        mContext = context;
    }
}
