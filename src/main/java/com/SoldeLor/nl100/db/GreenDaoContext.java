package com.SoldeLor.nl100.db;

import android.content.ContextWrapper;

import com.SoldeLor.nl100.FlApplication;

/**
 * Context given to the greenDAO open helper. It wraps the application, so the database file lies
 * in the app's normal database folder. FlApplication.sInstance must be set before it is built.
 */
public class GreenDaoContext extends ContextWrapper {

    public GreenDaoContext() {
        super(FlApplication.sInstance);
    }
}
