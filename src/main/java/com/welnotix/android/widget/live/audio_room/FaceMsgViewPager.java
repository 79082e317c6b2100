/*
 * Splits a list of face messages into pages of at most ten, inflates one FaceMsgPage per chunk and
 * serves them through a ViewPagerAdapter. Both constructors call initPages, which creates the page
 * list and registers a page-change listener that passes each selected position to the optional
 * FaceMsgPageListener. Each non-empty call to loadFaceMsgs rebuilds all pages and the adapter and
 * reports the page count to that listener. The listener must therefore be set before loading if it
 * needs the count.
 */
package com.welnotix.android.widget.live.audio_room;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.zallevan.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class FaceMsgViewPager extends ViewPager {
    private FaceMsgPageListener pageListener;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Maximum number of face messages per page; loadFaceMsgs closes a chunk as soon as it reaches
     * this size.
     */
    private final int pageSize=10;

    public FaceMsgViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }
    private List<FaceMsgPage> pages;
    /**
     * Serializable value holding a face message's drawable index and display name; the pager only
     * passes these through to the pages.
     */
    public static class FaceMsgInfo implements Serializable {
        int drawablePngIndex;
        String name;

        public int getDrawablePngIndex() {
            return drawablePngIndex;
        }

        public void setDrawablePngIndex(int drawablePngIndex) {
            this.drawablePngIndex = drawablePngIndex;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public FaceMsgViewPager(Context context) {
        super(context);
        initPages();
    }

    private void initPages(){
        pages = new ArrayList<>();
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MethodInfo.onPageSelectedEnter(position, FaceMsgViewPager.class);
                // The listener is optional, so page selections made before setOnPageListener are
                // not reported.
                if(pageListener!=null){
                    pageListener.onPage(position);
                }
                MethodInfo.onPageSelectedEnd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    public void loadFaceMsgs(AudioRoomFaceMsgDialog faceMsgDialog,List<FaceMsgInfo> faceMsgs){
        // Null or empty input returns before clearing, so the pages and adapter from the previous
        // load stay in place.
        if(null==faceMsgs || faceMsgs.size()==0){
            return;
        }
        pages.clear();

        List<FaceMsgInfo> faceMsgList = null;
        for(int index = 0;index<faceMsgs.size();index++){
            FaceMsgInfo item = faceMsgs.get(index);
            if(faceMsgList==null){
                faceMsgList = new ArrayList<>();
            }
            faceMsgList.add(item);
            // A chunk is closed when it holds pageSize items or when the last input item has been
            // added. For 23 items this gives pages of 10, 10 and 3, and setPageNum then receives
            // 3.
            if (faceMsgList.size() >= pageSize || index==faceMsgs.size()-1) {
                // Inflated without a parent so the adapter can place the page; facemsg_page must
                // have FaceMsgPage as its root for this cast to hold.
                FaceMsgPage page = (FaceMsgPage) XMLParseInstrumentation.inflate(getContext(),R.layout.facemsg_page,null);
                page.bindFaceMsgs(faceMsgList,faceMsgDialog);
                pages.add(page);
                // Resetting to null makes the next item start a new list, so each page keeps its
                // own list instance.
                faceMsgList = null;
            }
        }
        if(pageListener!=null){
            pageListener.setPageNum(pages.size());
        }
        // A new adapter is built on every load instead of updating the old one, which replaces the
        // previous pages in the pager.
        pagerAdapter = new ViewPagerAdapter(pages);
        setAdapter(pagerAdapter);
    }
    public void setOnPageListener(FaceMsgPageListener listener){
        pageListener = listener;
    }
    public interface FaceMsgPageListener{
        void  setPageNum(int pageNum);
        void  onPage(int page);
    }
}
