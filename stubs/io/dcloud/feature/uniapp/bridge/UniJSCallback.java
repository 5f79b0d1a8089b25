// Stand-in for the page host's callback to a page (DCloud's uni-app runtime, which no registry
// serves).
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
