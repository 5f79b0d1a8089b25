// Stand-in for the page host's page instance (DCloud's uni-app runtime, which no registry serves):
// it holds the page's Activity.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
