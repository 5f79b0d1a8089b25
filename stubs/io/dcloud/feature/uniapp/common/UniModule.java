// Stand-in for the page host's module base (DCloud's uni-app runtime, which no registry serves):
// the host sets mUniSDKInstance and passes its Activity's onActivityResult on to the module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
