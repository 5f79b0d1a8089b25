/*
 * Lets a page open the file picker and get the picked paths back. selectFile stores the page's
 * callback and starts SelectFileActivity for a result, passing the options on as JSON text. The
 * host later passes that activity's result to onActivityResult, which hands the path list to the
 * stored callback.
 */
package net.ralrino.selectfile;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Select File Module, called by the page host
 */
public class SelectFileModule extends UniModule {
    public static final int REQUEST_CODE = 1000;
    /**
     * Only the latest call's callback is kept, so a second selectFile before the first result
     * replaces the first callback.
     */
    private UniJSCallback callback;

    /**
     * Opens the picker with the options as a JSON string, such as {"count":3,"extension":[".txt"]}.
     */
    @UniJSMethod(uiThread = true)
    public void selectFile(JSONObject options, UniJSCallback callback) {
        this.callback = callback;
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.putExtra("options", options.toJSONString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Hands the picked paths under "respond" to the callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker must report REQUEST_CODE as its result code, not RESULT_OK. Any other result
        // code reaches no callback, so the page hears nothing when the picker closes any other
        // way.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            callback.invoke(data.getStringArrayListExtra("respond"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
