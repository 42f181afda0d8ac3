/*
 * Stand-in for the CSJ ad SDK: the callback of an express ad's own close ("dislike") button.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
