// Stand-in for RongCloud's io.rong.imlib.IRongCallback: callback interfaces of the IM client.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Only these two of the SDK's callback interfaces exist here.
 */
public interface IRongCallback {
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface IDownloadMediaMessageCallback {
        void onSuccess(Message message);

        void onProgress(Message message, int progress);

        void onError(Message message, RongIMClient.ErrorCode code);

        void onCanceled(Message message);
    }
}
