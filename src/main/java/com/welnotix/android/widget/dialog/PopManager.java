/*
 * Queues popup windows by type and offers only one at a time, lowest type number first. addQueue
 * creates one window per type on first use, stores it in a TreeMap keyed by type and calls
 * execute. execute does nothing while any queued window is showing; otherwise it hands the
 * smallest queued type and its controller to the registered OnPopUpListener. When a window is
 * dismissed while doDismiss is true, its type is removed and execute runs again, so the queue
 * drains in key order. register must be called first, because addQueue and execute both return
 * early without a live context.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.sdk.lib.util.Singleton;
import com.zallevan.android.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PopManager{

	/**
	 * TreeMap keeps keys sorted in ascending order, which execute relies on to pick the
	 * highest-priority popup. Putting a type that is already present replaces its entry, so each
	 * type is queued at most once.
	 */
	Map<Integer,PopController> mPopMap = new TreeMap<Integer, PopController>(); 
	private Context mContext;
	private static final  Singleton<PopManager> Singleton = new Singleton<PopManager>()
	{
		@Override
		protected PopManager create()
		{
			return new PopManager();
		}
	};
	
	public static final int SEND_GIFT_POP = 1;
	public static final int GUIDE_SENDMSG_POP = 2;
	public static final int NEWUSER_BOX_POP = 3;
	public static final int BAG_GIFT_POP = 4;
    public static final int USER_TASK_POP = 5;
    private OnPopUpListener onPopUpListener;

    public interface OnPopUpListener{
    	void onPopUp(int type,PopController controller);
    }
    /**
     * When false, dismiss callbacks neither remove their entry nor advance the queue; register
     * sets it to true and onDestory sets it to false.
     */
    private boolean doDismiss = false;
    
    private DoubleGiftPopWindow doubleGiftPopWindow;
    private DoubleGiftPopWindow  userTaskPopWindow;
    private NewUserBoxPopWindow newUserBoxPopWindow;
    private GuideSendMsgPopWindow guideSendMsgPopWindow;
    private BagGiftPopWindow bagGiftPopWindow;
    
    public interface PopController{
    	void showControl(View bottomBar);
    	boolean checkIsShow();
    	void dismissControl();
    }
    
    public static PopManager getInstance(){
    	return Singleton.get();
    }
    private PopManager(){
    	
    }

    /**
     * Returns true, meaning the caller must stop, when no context is registered, when the context
     * resolves to no activity, or when that activity is finishing.
     */
    public boolean checkContextNotNull(){
    	if(mContext == null || ActivityManager.getActivity(mContext) == null || ActivityManager.getActivity(mContext).isFinishing()){
    		return true;
    	}
    	return false;
    }
    public void register(Context context,OnPopUpListener onPopUpListener){
    	mContext = context;
    	this.onPopUpListener = onPopUpListener; 
    	setDoDismiss(true);
    }
    
    public void unRegister(){
    	// Runs before mContext is cleared, because onDestory returns early without a
    	// context.
    	onDestory();
    	if(mContext != null){
    		mContext = null;
    	}
    	if(onPopUpListener != null){
    		onPopUpListener = null;
    	}
    	if(doubleGiftPopWindow != null){
    		doubleGiftPopWindow = null;
    	}
    	if(newUserBoxPopWindow != null){
    		newUserBoxPopWindow = null;
    	}
    	if(guideSendMsgPopWindow != null){
    		guideSendMsgPopWindow = null;
    	}
    	if(userTaskPopWindow != null){
    		userTaskPopWindow = null;
    	}
    	if(bagGiftPopWindow != null){
    		bagGiftPopWindow = null;
    	}
    	if(Singleton != null ){
    		Singleton.release();
    	}
    }
    
    private void clearQueue(){
    	if(mPopMap != null){
    		mPopMap.clear();
    	}
    }
    
    /**
     * Unknown types add nothing but still trigger execute. Each window is reused across calls, so
     * its dismiss callback is attached only when the window is first created.
     */
    public void addQueue(int type){
    	if(checkContextNotNull()){
    		return;
    	}
    	if(mPopMap != null){
        	switch(type){
        	case SEND_GIFT_POP:
        		if(doubleGiftPopWindow == null){
        			doubleGiftPopWindow = new DoubleGiftPopWindow(mContext);
        			doubleGiftPopWindow.setOnDismissCallBack(new DoubleGiftPopWindow.DismissCallBack() {
        				
        				@Override
        				public void onDismiss() {
        					if(isDoDismiss()){
        						mPopMap.remove(SEND_GIFT_POP);
        						execute();
        					}
        				}
        			});
        		}
        		// The gift popup counts, while the user-task popup below, built from the same
        		// window class, turns counting off.
        		doubleGiftPopWindow.setNeedCount(true);
        		mPopMap.put(type, doubleGiftPopWindow);
        		break;
        	case GUIDE_SENDMSG_POP:
        		if(guideSendMsgPopWindow == null){
        			guideSendMsgPopWindow = new GuideSendMsgPopWindow(mContext);
        			guideSendMsgPopWindow.setOnDismissCallBack(new GuideSendMsgPopWindow.DismissCallBack() {
        				
        				@Override
        				public void onDismiss() {
        					if(isDoDismiss()){
        						mPopMap.remove(GUIDE_SENDMSG_POP);
        						execute();
        					}
        				}
        			});
        		}
        		mPopMap.put(type, guideSendMsgPopWindow);
        		break;
        	case NEWUSER_BOX_POP:
        		if(newUserBoxPopWindow == null){
        			newUserBoxPopWindow = new NewUserBoxPopWindow(mContext);
        			newUserBoxPopWindow.setOnDismissCallBack(new NewUserBoxPopWindow.DismissCallBack() {
        				
        				@Override
        				public void onDismiss() {
        					if(isDoDismiss()){
        						mPopMap.remove(NEWUSER_BOX_POP);
        						execute();
        					}
        				}
        			});
        		}
        		mPopMap.put(type, newUserBoxPopWindow);
        		break;
        	case BAG_GIFT_POP:
        		if(bagGiftPopWindow == null){
        			bagGiftPopWindow = new BagGiftPopWindow(mContext);
        			bagGiftPopWindow.setOnDismissCallBack(new DismissCallBack() {
						
						@Override
						public void onDismiss() {
							if(isDoDismiss()){
		    					mPopMap.remove(BAG_GIFT_POP);
		    					execute();
		    				}
						}
					});
        		}
        		mPopMap.put(type, bagGiftPopWindow);
        		break;
            case USER_TASK_POP:
                if(userTaskPopWindow == null){
                    userTaskPopWindow = new DoubleGiftPopWindow(mContext);
                    userTaskPopWindow.setOnDismissCallBack(new DoubleGiftPopWindow.DismissCallBack() {
                        @Override
                        public void onDismiss() {
                            if(isDoDismiss()){
                                mPopMap.remove(USER_TASK_POP);
                                execute();
                            }
                        }
                    });
                }
                // This setup is reapplied every time the type is queued, not only when the window
                // is created: the countdown and send button are hidden, and the task hint text and
                // image are shown.
                userTaskPopWindow.hideCountDownTextView();
                userTaskPopWindow.hideSendBtnView();
                userTaskPopWindow.setHintText(mContext.getString(R.string.task_finish_hint));
                userTaskPopWindow.showTaskImageHint();
                userTaskPopWindow.setTaskDissmissListener();
                userTaskPopWindow.setNeedCount(false);
                mPopMap.put(type,userTaskPopWindow);
                break;
        	}
        	execute();
    	}
    }
    
    /**
     * Returns null when the queue is empty or the type is not queued.
     */
    public PopController getPopController(int type){
    	if(mPopMap != null && !mPopMap.isEmpty()){
    		return mPopMap.get(type);
    	}
    	return null;
    }
    /**
     * Example: with types 2 and 4 queued and neither showing, the listener gets type 2. After
     * window 2 is dismissed while doDismiss is set, its entry is removed and this method runs
     * again, offering type 4.
     */
    public void execute(){
    	if(checkContextNotNull()){
    		return;
    	}
    	if(mPopMap != null && !mPopMap.isEmpty()){
    		Set<Integer> keySet = mPopMap.keySet();
    		for(Integer type : keySet){
    			PopController popController = mPopMap.get(type);
    			if(popController != null && popController.checkIsShow()){
    				return;
    			}
    		}
    		// 只弹出优先级最高（键最小）的一个
    		for(Integer type : keySet){
				// The loop breaks after the first key even when there is no listener. Nothing in
				// this class calls showControl; showing the popup is left to the listener that
				// receives the controller.
				if(onPopUpListener != null){
					onPopUpListener.onPopUp(type,mPopMap.get(type));
				}
    			break;
    		}
    	}
    }
    
    public void onDestory(){
    	if(mContext == null){
    		return;
    	}
    	// Turned off first so that the dismissControl calls below neither remove entries from the
    	// map being iterated nor start execute again.
    	setDoDismiss(false);
    	if(mPopMap != null && !mPopMap.isEmpty()){
    		Set<Integer> keySet = mPopMap.keySet();
    		for(Integer type : keySet){
    			PopController popController = mPopMap.get(type);
    			if(popController != null && popController.checkIsShow()){
    				popController.dismissControl();
    			}
    		}
    	}
    	// Nothing is cleared when there is no context, because the method returns early.
    	clearQueue();
    }
	
	public interface DismissCallBack{
		public void onDismiss();
	}

	public boolean isDoDismiss() {
		return doDismiss;
	}

	public void setDoDismiss(boolean doDismiss) {
		this.doDismiss = doDismiss;
	}
}
