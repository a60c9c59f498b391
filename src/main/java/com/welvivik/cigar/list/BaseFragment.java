package com.welvivik.cigar.list;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.welvivik.cigar.BaseApplication;
import com.lidroid.xutils.http.HttpHandler;

/**
 * Base fragment for the app: exposes the application and its Gson, as BaseActivity does for
 * activities. The fragments reach the application under several names; all hold the same object.
 */
public class BaseFragment extends Fragment {
    protected BaseApplication app;
    protected BaseApplication mApp;
    protected BaseApplication application;
    protected BaseApplication appContext;
    protected BaseApplication accountManager;
    protected BaseApplication userSession;
    protected Gson gson;
    /** The Gson again, under the name the list fragments hand to the models' JSON parsers. */
    protected Gson context;
    /** The page requests of the list bases, which cancel them when destroyed. */
    protected HttpHandler pendingRequest;
    protected HttpHandler requestHandler;

    @Override
    public void onAttach(Context context) {
        // Set before super, which calls onAttach(Activity) where subclasses may already use them.
        app = (BaseApplication) context.getApplicationContext();
        mApp = application = appContext = accountManager = userSession = app;
        gson = this.context = app.gson;
        super.onAttach(context);
    }
}
