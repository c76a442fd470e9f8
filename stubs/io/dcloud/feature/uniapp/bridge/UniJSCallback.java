// Stand-in for the uni-app runtime SDK (no registry serves it): the JS callback a module answers through.
package io.dcloud.feature.uniapp.bridge;

/**
 * Has only invoke; uni-app's callback also offers invokeAndKeepAlive.
 */
public interface UniJSCallback {

    void invoke(Object data);
}
