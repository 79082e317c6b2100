/*
 * Downloads a patch archive from a URL into the download directory. A local file is reused when
 * its size matches the server's; otherwise the file is fetched into a ".tmp" file that is renamed
 * once done. downloadPatch derives the target path from the URL file name, skips URLs already in
 * flight, and hands off to resumeOrDownload, which either checks the local file through
 * verifyDownloaded or calls enqueueDownload. In-flight downloads live in the static pendingTasks
 * map; the callback built in downloadPatch clears the entry on finish or error, renames the temp
 * file and reports to the PatchCallback.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TinkerPatchDownloadUtils {
	
	private static final int DEFAULT_VALUE = 1;
	
	private static final String TEMP_SUFFIX = ".tmp";
	private static final String PATCH_SUFFIX = ".7zip";
	private static final String DOWNLOAD_DIR_NAME = "tinker_download";
	
	private static TinkerPatchDownloadUtils instance;
	/**
	 * Keyed by the temp path (target plus ".tmp"). Each value's tag is an ArrayList of the
	 * requesters' tags, so a second request for the same target joins the existing task instead of
	 * starting another.
	 */
	private static Map<String, TaskInfo> pendingTasks = new HashMap<String, TaskInfo>();
	
	/**
	 * Default no-op hooks, so callers override only what they need; downloadPatch checks for a
	 * null instance before each call.
	 */
	public static class PatchCallback{
		public void onProgress(Integer progress) {}
		public void onFailure() {}
		public void onSuccess(String savePath) {}
	}
	
	private void verifyDownloaded(final File file, final String url, final String savePath, final Object tag, final Task.Callback callback){
		// Shared between the two runnables. It stays 0 when the request throws or the status is
		// not 200, and a zero length forces the file to count as incomplete.
		final AtomicInteger contentLength = new AtomicInteger(0);
		TaskScheduler.runInBackground(new Runnable(){

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection)new URL(url).openConnection();
		            conn.setRequestMethod("GET");
		            conn.connect();
		            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){//200->HTTP_SUCCESS
		            	contentLength.set(conn.getContentLength());
		            }
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(conn != null){
						conn.disconnect();
					}
				}
			}
		}, new Runnable(){

			@Override
			public void run() {
				// Example: a 2048-byte local file with a Content-Length of 2048 counts as
				// complete. A length of -1 (unknown) or any mismatch goes back to enqueueDownload.
				boolean isFileComplete = file.length() == contentLength.get() && contentLength.get() > 0;
				if(isFileComplete){//本地文件长度与服务器一致
					if(savePath.endsWith(PATCH_SUFFIX)){
						// The tag is wrapped in a list so the callback's onFinished sees the same
						// tag shape as a real download. The path has no ".tmp" suffix, so no
						// rename happens and success is reported with savePath directly.
						TaskInfo taskInfo = new TaskInfo(url, savePath, isFileComplete);
						taskInfo.setTag(new ArrayList<Object>());
						((ArrayList<Object>)taskInfo.getTag()).add(tag);
						callback.onFinished(taskInfo);
					}else{
						TaskInfo taskInfo = new TaskInfo(url, savePath, isFileComplete);
						callback.onError(taskInfo, null);
					}
				}else{//长度不一致，重新下载
					enqueueDownload(url, savePath, tag, callback);
				}
			}}
		);
	}
	
	private void resumeOrDownload(String url, String saveDirPath, Object tag, Task.Callback callback){
		// Empty input returns silently, with no callback.
		if(StringUtils.isEmpty(url) || StringUtils.isEmpty(saveDirPath)) {
			return;
		}
		//检查文件是否存在以及文件的大小
		File file = new File(saveDirPath);
		//文件存在且不为空
		if(file.exists() && file.length() > 0){
			// An existing non-empty file without the ".7zip" suffix gets no further action and no
			// callback.
			if(saveDirPath.endsWith(PATCH_SUFFIX)){
				//统一处理文件存在的情况
                verifyDownloaded(file, url, saveDirPath, tag, callback);
            }
		}else{
            //文件未下载
            enqueueDownload(url, saveDirPath, tag, callback);
        }
	}
	
	public static final TinkerPatchDownloadUtils getInstance(){
        if(instance == null){
            instance = new TinkerPatchDownloadUtils();
        }
        return instance;
    }
	
	/**
     * 该URL下载的任务是否正在进行中
     */
    private boolean hasPendingTask(String url){
    	// Builds the same key that enqueueDownload uses, because downloadPatch's target is the
    	// download directory plus the URL file name; for example ".../p.7zip" maps to
    	// ".../p.7zip.tmp".
    	String tempUrl = ShowConfig.getDownloadDir() + File.separator + UrlUtils.getFileName(url) + TEMP_SUFFIX;
    	return pendingTasks.containsKey(tempUrl);
    }
    
    /**
     * 下载文件并加入到等待队列
     */
    private void enqueueDownload(String url, String target, Object tag, Task.Callback callback){
    	// The download is written to the temp path, so a partial file never carries the final name
    	// that resumeOrDownload treats as a finished download.
    	String tempTarget = target + TEMP_SUFFIX;
    	if(!pendingTasks.containsKey(tempTarget)){
            TaskInfo pendingTask = new TaskInfo(url, tempTarget, true);
            pendingTask.setTag(new ArrayList<Object>());
            ((ArrayList<Object>)pendingTask.getTag()).add(tag);
            pendingTasks.put(tempTarget, pendingTask);
            // Only the first caller's callback is registered; later callers for the same target
            // only add their tag to the list.
            Manager.getInstance().submitIoTask(pendingTask, callback);
        }else{
        	TaskInfo pendingTask = pendingTasks.get(tempTarget);
        	((ArrayList<Object>)pendingTask.getTag()).add(tag);
        }
    }
    
    public void downloadPatch(String url, final PatchCallback patchCallback) {
    	if(!StringUtils.isEmpty(url)) {
    		// Returns without any callback when a download for this URL's file name is already
    		// pending.
    		if(hasPendingTask(url)){//该URL下载的任务正在进行中，return
    			return;
    		}
			String file_name = UrlUtils.getFileName(url);
			if(!StringUtils.isEmpty(file_name)) {
				String url_path = ShowConfig.getDownloadDir() + File.separator + file_name;
				// The PatchInfo tag marks the entries that onFinished acts on.
				resumeOrDownload(url, url_path, new PatchInfo(url, url_path), new Task.Callback(){

					@Override
					public void onDownloadProgress(String name,
							Integer progress) {
						super.onDownloadProgress(name, progress);
						if(patchCallback != null) {
							patchCallback.onProgress(progress);
						}
					}

					@Override
					public void onError(TaskInfo sourceTask,
							Task.DownloadError error) {
						super.onError(sourceTask, error);
						if(patchCallback != null) {
							patchCallback.onFailure();
						}
						if (null == sourceTask) {
			                return;
			            }
			            // For a submitted download the save path is the temp path, so this clears
			            // the pending entry and deletes the partial file after failure has been
			            // reported.
			            pendingTasks.remove(sourceTask.getSavePath());
			            FileUtils.deleteFile(sourceTask.getSavePath());
					}

					@Override
					public void onFinished(TaskInfo sourceTask) {
						super.onFinished(sourceTask);
						if(null == sourceTask) {
			                if(patchCallback != null) {
			        			patchCallback.onFailure();
			        		}
							return;
						}
						ArrayList<Object> targetList = (ArrayList<Object>)sourceTask.getTag();
						if(null == targetList){
							if(patchCallback != null) {
			        			patchCallback.onFailure();
			        		}
			                return;
			            }
						// Only PatchInfo tags trigger the rename and success report; other tag
						// objects are ignored.
						for(Object targetObject : targetList){
							if(targetObject instanceof PatchInfo){
								String patchSaveName = sourceTask.getSavePath();
	                        	pendingTasks.remove(patchSaveName);
	                        	if(patchSaveName.endsWith(TEMP_SUFFIX)){
	                        		//重命名 targetPath/a.txt.tmp -> targetPath/a.txt
	                        		String tempPatchSaveName = patchSaveName.substring(0, patchSaveName.length() - TEMP_SUFFIX.length());//去掉.tmp后缀名
	                        		FileUtils.renameFile(patchSaveName, tempPatchSaveName);
	                            	patchSaveName = tempPatchSaveName;
	                        	}
	                        	if(patchSaveName.endsWith(PATCH_SUFFIX)){
	                        		if(patchCallback != null) {
	                        			patchCallback.onSuccess(patchSaveName);
	                        		}
	                        	}
							}
						}
					}
					
				});
			}
    	}
    }
    
    /**
     * Tag object carried in a task's tag list to mark requests made by downloadPatch, holding the
     * request URL and the final path.
     */
    private class PatchInfo{
    	private String url;
        private String savePath;
        
    	public PatchInfo(String url, String savePath){
    		this.url = url;
    		this.savePath = savePath;
    	}
    	
    	public String getSavePath() {
    		return ReflectUtils.getOrCreate(savePath, String.class);
    	}
    	
    	public String getUrl() {
    		return ReflectUtils.getOrCreate(url, String.class);
    	}
    	
    	public void setSavePath(String value) {
    		savePath = value;
    	}
    	
    	public void setUrl(String value) {
    		url = value;
    	}
    }

}
