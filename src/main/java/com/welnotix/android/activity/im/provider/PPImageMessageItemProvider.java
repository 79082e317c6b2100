/*
 * Renders image messages in a Rong IM chat list row. newView inflates the row and stores a
 * ViewHolder of its child views as the view tag, which bindView reads back on every bind. For a
 * normal image, bindView parses the message's extra JSON into PPImgExtra to size the image view.
 * It then loads the local file or the remote URI with Glide, and starts a media download when
 * there is no local path, tracking in-flight paths in pendingDownloadPaths. Burn-after-reading
 * messages go to bindFireView instead, which hides the picture and, for received messages,
 * registers a DestructListener that writes countdown ticks into the row.
 */
package com.welnotix.android.activity.im.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welnotix.android.cloudapi.result.PPImgExtra;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imkit.destruct.DestructManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ImageMessage
 */
@ProviderTag(messageContent = ImageMessage.class,showReadState = true,showProgress = false)
public class PPImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {
	/**
	 * Used as the log tag, and also passed to DestructManager.addListener as the key that owns the
	 * registered countdown listeners.
	 */
	private static final String TAG = "ImageMessageItemProvider";

	/**
	 * One holder exists per inflated row, created in newView. bindView and bindFireView cast the
	 * view tag back to it, so a view must come from newView before it is bound.
	 */
	private static class ViewHolder{
	    RoundedImageView image;
        ImageView longPicIcon;
		ImageView errorIcon;
		TextView progressText;
        FrameLayout destructClick;
        FrameLayout sendFire;
        FrameLayout receiverFire;
        FrameLayout imageLayout;//包裹图片的布局

        ImageView receiverFireIcon;
        TextView receiverFireText;
        TextView destructHint;
    }
    /**
     * Reused on every normal bind to turn the message extra string into PPImgExtra.
     */
    private Gson gson = new Gson();
 // 请求配置项
    RequestOptions requestOptions = new RequestOptions()
        .placeholder(R.color.color_A1A1A1)
        .centerCrop();

    /**
     * Gets countdown callbacks for one received burn message. The holder is held weakly, so a
     * discarded row's views are not kept from garbage collection by the listener.
     */
    private static class DestructListener implements RongIMClient.DestructCountDownTimerListener {

        private WeakReference<ViewHolder> holderRef;
        private UIMessage uiMessage;

        public DestructListener(ViewHolder holder, UIMessage uiMessage) {
            this.holderRef = new WeakReference<>(holder);
            this.uiMessage = uiMessage;
        }

        @Override
        public void onTick(long millisUntilFinished, String messageId) {
            // Callbacks can carry other message IDs, so only this listener's message is handled.
            if (uiMessage.getUId().equals(messageId)) {
                ViewHolder holder = holderRef.get();
                // bindView tags receiverFire with the bound message's UId. If the row was recycled
                // for another message, the tag no longer matches and the tick is dropped, so one
                // message's countdown never shows on another row.
                if (holder != null && messageId.equals(holder.receiverFire.getTag())) {
                    holder.receiverFireText.setVisibility(View.VISIBLE);
                    holder.receiverFireIcon.setVisibility(View.GONE);
                    // Clamps the shown value to at least 1, so a tick of 0 still shows "1".
                    String time = String.valueOf(Math.max(millisUntilFinished, 1));
                    holder.receiverFireText.setText(time);
                    // Caching the last shown value on the UIMessage lets bindFireView redraw it on
                    // rebind without waiting for the next tick.
                    uiMessage.setUnDestructTime(time);
                }
            }
        }

        @Override
        public void onStop(String messageId) {
            if (uiMessage.getUId().equals(messageId)) {
                ViewHolder holder = holderRef.get();
                if (holder != null && messageId.equals(holder.receiverFire.getTag())) {
                    holder.receiverFireText.setVisibility(View.GONE);
                    holder.receiverFireIcon.setVisibility(View.VISIBLE);
                    // Clearing the cached value makes the next bind fall back to
                    // DestructManager.getUnFinishTime.
                    uiMessage.setUnDestructTime(null);
                }
            }
        }
    }

    /**
     * Holds the remote paths whose download is in flight, so repeated binds of the same row start
     * only one download. A path is removed when the download succeeds, fails or is cancelled, so a
     * later bind can start it again.
     */
    private ArrayList<String> pendingDownloadPaths=new ArrayList<>();
    /**
     * 下载图片
     */
    private void downloadImage(final View v, final ImageMessage content, final UIMessage data, final ViewHolder holder){
        // With no remote URI there is nothing to fetch, and bindView may call this even then.
        Uri uri = content.getRemoteUri();
          if (uri==null){
              return;
          }
          // Deduplicates by URI path. If a bind happens while the same image is still downloading,
          // no second request is started.
          if (pendingDownloadPaths.contains(uri.getPath())){
              return;
          }
        pendingDownloadPaths.add(uri.getPath());
        RongIMClient.getInstance().downloadMediaMessage(data.getMessage(),new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                ImageMessage imageMessage= (ImageMessage) message.getContent();
             // Success removes the path taken from the returned message. onError and onCanceled
             // remove the path from the bound content, which is the same path added above.
             pendingDownloadPaths.remove(imageMessage.getRemoteUri().getPath());


            }
            @Override
            public void onProgress(Message message, int progress) {

            }
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                pendingDownloadPaths.remove(content.getRemoteUri().getPath());
                Log.e(TAG, "downloadMediaMessage onError " + errorCode);
            }
            @Override
            public void onCanceled(Message message) {
                pendingDownloadPaths.remove(content.getRemoteUri().getPath());
            }
        });
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated without a parent; the list container attaches it later.
        View view = LayoutInflater.from(context).inflate(com.xiaoneng.xnchatui.R.layout.rc_item_image_message, null);

        ViewHolder holder = new ViewHolder();

        holder.progressText = ((TextView) view.findViewById(com.xiaoneng.xnchatui.R.id.rc_msg));
        holder.longPicIcon =view.findViewById(R.id.img_long_pic);
        holder.errorIcon =view.findViewById(R.id.img_error);
        holder.image = ((RoundedImageView) view.findViewById(com.xiaoneng.xnchatui.R.id.rc_img));
        holder.destructClick = ((FrameLayout) view.findViewById(com.xiaoneng.xnchatui.R.id.rc_destruct_click));
        holder.sendFire = ((FrameLayout) view.findViewById(com.xiaoneng.xnchatui.R.id.fl_send_fire));
        holder.imageLayout =view.findViewById(R.id.rc_img_layout);
        holder.receiverFire = ((FrameLayout) view.findViewById(com.xiaoneng.xnchatui.R.id.fl_receiver_fire));
        holder.receiverFireIcon = ((ImageView) view.findViewById(com.xiaoneng.xnchatui.R.id.iv_receiver_fire));
        holder.receiverFireText = ((TextView) view.findViewById(com.xiaoneng.xnchatui.R.id.tv_receiver_fire));
        holder.destructHint = ((TextView) view.findViewById(com.xiaoneng.xnchatui.R.id.rc_destruct_click_hint));
        // The tag is what bindView reads back to reach the cached child views without searching
        // the tree again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View v, int position, final ImageMessage content, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        // The tag is set before the destruct branch, so both the normal path and the burn path
        // mark which message the row shows; DestructListener compares against it.
        holder.receiverFire.setTag(data.getUId());
        if (content.isDestruct()) {
            bindFireView(v, position, content, data);
            return;
        }
        // Rows are reused, so the long-image icon is reset here; only the two long-image branches
        // below turn it on.
        holder.longPicIcon.setVisibility(View.GONE);
        ImageSize imageSize =null;
        try {
            Log.e("extraData", "extraData extra"+content.getExtra());
            Log.e("extraData", "extraData extra thumuri"+content.getThumUri()+"");

            // If the extra is null, Gson returns null, and reading imageSize below throws. The
            // catch then leaves imageSize null and the 300x300 fallback applies, but the
            // error-margin block still runs first.
            PPImgExtra ppImgExtra= gson.fromJson(content.getExtra(),PPImgExtra.class);
            // A sent message whose UIMessage extra is "ERROR" shows the error icon and gets a 22dp
            // left margin on the image layout. Any other message has the margin reset to 0 for
            // reused rows.
            if ((data.getMessageDirection() == Message.MessageDirection.SEND)&&("ERROR".equals(data.getExtra()))){
                holder.errorIcon.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) holder.imageLayout.getLayoutParams();
                layoutParams.setMargins(DisplayUtils.dpToPx(22),0,0,0);
                holder.imageLayout.setLayoutParams(layoutParams);
            }else {
                holder.errorIcon.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) holder.imageLayout.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
                holder.imageLayout.setLayoutParams(layoutParams);
            }
            float height=ppImgExtra.imageSize.getHeight();
            float width=ppImgExtra.imageSize.getWidth();
            // Ratio is width over height, so above 1 means wider than tall.
            float aspectRatio=(width*1.0f)/(height*1.0f);
            // These two limits are raw pixel values compared against the image's own size, while
            // defaultMaxWidth is converted from dp.
            final int defaultWidth= 218; //默认宽度
            final int defaultHeight= 436;//默认高度
            final int defaultMaxWidth=DisplayUtils.dpToPx(96);//默认不敏感最大宽度（高度）
            // Wide long image, for example 1000x300: ratio 3.33 > 2 and 1000 > 218, so the view
            // becomes 200dp wide by 96dp tall with the long-image icon.
            if ((aspectRatio>2) &&(width>defaultWidth)){ //长图的显示
                holder.longPicIcon.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams=holder.image.getLayoutParams();
                layoutParams.height=defaultMaxWidth;
                layoutParams.width=DisplayUtils.dpToPx(200);
                imageSize=new ImageSize(layoutParams.width,layoutParams.height);
                holder.image.setLayoutParams(layoutParams);
            }else if ((aspectRatio<0.5)&&(height>defaultHeight)){//长图的显示
                holder.longPicIcon.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams=holder.image.getLayoutParams();
                layoutParams.height=DisplayUtils.dpToPx(200);
                layoutParams.width=defaultMaxWidth;
                imageSize=new ImageSize(layoutParams.width,layoutParams.height);
                holder.image.setLayoutParams(layoutParams);
            }else if ((height<defaultHeight)&&(width<defaultWidth)){
                //原图小于默认值
                ViewGroup.LayoutParams layoutParams=holder.image.getLayoutParams();
                // An image smaller than 218x436 in both dimensions is shown at its own pixel size,
                // for example 150x200 stays 150x200.
                layoutParams.height= (int) height;
                layoutParams.width= (int) width;
                imageSize=new ImageSize(layoutParams.width,layoutParams.height);
                holder.image.setLayoutParams(layoutParams);
            }else {
                if (aspectRatio>1){//宽>高
                    ViewGroup.LayoutParams layoutParams=holder.image.getLayoutParams();
                    // Scales to a width of 218 and keeps the ratio, for example 600x400: 600/218 =
                    // 2.75, and 400/2.75 gives a height of 145, so the view is 218x145.
                    layoutParams.height= (int) (height/(width/(defaultWidth)));
                    layoutParams.width= defaultWidth;
                    imageSize=new ImageSize(layoutParams.width,layoutParams.height);
                    holder.image.setLayoutParams(layoutParams);
                }else {
                    ViewGroup.LayoutParams layoutParams=holder.image.getLayoutParams();
                    layoutParams.height= defaultHeight;
                    // Scales to a height of 436 and keeps the ratio, for example 400x600: 600/436
                    // = 1.376, and 400/1.376 gives a width of 290, so the view is 290x436.
                    layoutParams.width= (int) (width / (height / defaultHeight));
                    imageSize=new ImageSize(layoutParams.width,layoutParams.height);
                    holder.image.setLayoutParams(layoutParams);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached when parsing or sizing threw before any branch set a size.
        if (imageSize==null){
            imageSize=new ImageSize(300,300);
        }
        // The row may last have shown a burn message, so the burn views are hidden and the image
        // is made visible again.
        holder.sendFire.setVisibility(View.GONE);
        holder.receiverFire.setVisibility(View.GONE);
        holder.destructClick.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        // 使用RequestOptions对象
      RequestOptions requestOptions1 = requestOptions.placeholder(R.color.color_A1A1A1)
            .override(imageSize.getWidth(), imageSize.getHeight());


        // A local file is preferred. Without one, the remote URI is shown through Glide and a
        // download is also started.
        if (content.getLocalUri()==null || TextUtils.isEmpty(content.getLocalUri().getPath())){ //本地图片不存在
            if (content.getRemoteUri()!=null){
                Glide.with(v.getContext())
                        .load(content.getRemoteUri())
                        .apply(requestOptions1)
                        .into(holder.image);
            }

            // Called even when there is no remote URI; downloadImage returns early in that case.
            downloadImage(v,content,data,holder);
        }else {
            Glide.with(v.getContext())
                    .load(content.getLocalUri())
                    .apply(requestOptions1)
                    .into(holder.image);
        }
        Log.e("xxxxxxxxxxxxxx","local "+content.getLocalUri()+"");
        Log.e("xxxxxxxxxxxxxx","thum "+content.getThumUri());
        Log.e("xxxxxxxxxxxxxx","remote "+content.getRemoteUri());
        // The percent label shows only while the message is sending and under 100; any other state
        // hides it for reused rows.
        int progress = data.getProgress();
        if (data.getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
            holder.progressText.setText(progress + "%");
            holder.progressText.setVisibility(View.VISIBLE);
        } else {
            holder.progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Burn-after-reading layout: the picture is hidden behind a click area whose bubble, icon and
     * text colour depend on whether the message was sent or received.
     */
    private void bindFireView(View v, int position, ImageMessage content, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.image.setVisibility(View.GONE);
        holder.destructClick.setVisibility(View.VISIBLE);
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.sendFire.setVisibility(View.VISIBLE);
            holder.receiverFire.setVisibility(View.GONE);
            holder.destructClick.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.rc_ic_bubble_no_right);

            // setCompoundDrawables uses the drawable's bounds as given, so they are set to 31x26
            // dp first; without bounds the icon would not be drawn at a size.
            Drawable drawable = v.getContext().getResources().getDrawable(com.xiaoneng.xnchatui.R.drawable.rc_fire_sender_album);
            drawable.setBounds(0, 0, RongUtils.dip2px(31), RongUtils.dip2px(26));
            holder.destructHint.setCompoundDrawables(null, drawable, null, null);
            holder.destructHint.setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            holder.sendFire.setVisibility(View.GONE);
            holder.receiverFire.setVisibility(View.VISIBLE);
            holder.destructClick.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.rc_ic_bubble_no_left);
            Drawable drawable = v.getContext().getResources().getDrawable(com.xiaoneng.xnchatui.R.drawable.rc_fire_receiver_album);
            drawable.setBounds(0, 0, RongUtils.dip2px(31), RongUtils.dip2px(26));
            holder.destructHint.setCompoundDrawables(null, drawable, null, null);
            holder.destructHint.setTextColor(Color.parseColor("#F4B50B"));
            // A listener is registered on each bind of a received burn message, keyed by its UId
            // and this provider's TAG.
            DestructManager.getInstance().addListener(data.getUId(), new DestructListener(holder, data),TAG);
            // When the message has a read time, the countdown text replaces the icon. It uses the
            // value cached by the last tick if there is one, else the manager's remaining time,
            // and startDestruct is then called with the message.
            if (data.getMessage().getReadTime() > 0) {
                holder.receiverFireText.setVisibility(View.VISIBLE);
                holder.receiverFireIcon.setVisibility(View.GONE);
                String time;
                if (TextUtils.isEmpty(data.getUnDestructTime())) {
                    time = DestructManager.getInstance().getUnFinishTime(data.getUId());
                } else {
                    time = data.getUnDestructTime();
                }
                holder.receiverFireText.setText(time);
                DestructManager.getInstance().startDestruct(data.getMessage());
            } else {
                // Before the message is read, only the fire icon shows.
                holder.receiverFireText.setVisibility(View.GONE);
                holder.receiverFireIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // Gives no summary; the overload that takes a Context builds the text.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ImageMessage data) {
        Spannable content=null;
        // Burn messages get the burn summary string, all others the image summary string.
        if (data.isDestruct())
         content = new SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn));
        else
            content = new SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_image));

        return content;
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage data) {
        // Null content is ignored, so no viewer opens.
        if(content != null) {
            // 点击图片跳转浏览
            Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview");
            // Setting the package restricts the implicit action to activities in this app.
            intent.setPackage(view.getContext().getPackageName());

            // The whole Message is passed so the viewer can find the image from it.
            intent.putExtra("message", data.getMessage());
            view.getContext().startActivity(intent);
        }
    }


}
