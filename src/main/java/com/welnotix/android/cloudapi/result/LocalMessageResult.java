/*
 * Holds one chat or notification message as a bean that Gson fills from JSON and that can also
 * travel through Java serialization. Each field maps to one JSON key. A key is either renamed
 * through @SerializedName or, without that annotation, matched by the field's own name under
 * Gson's default naming. Every field has a plain getter and setter with no checks, except
 * getMessage, which routes through ReflectUtils. The tag field is paired with the TAG_ constants
 * declared after the fields.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

public class LocalMessageResult implements Serializable
{
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * read back with InvalidClassException.
     */
    private static final long serialVersionUID      = -5417733297369981069L;
    
    /**
     * Read from the JSON key "_id"; the field name starts with a capital letter, so setId assigns
     * it without this. because its parameter is lowercase.
     */
    @SerializedName("_id")
    private int               Id;
    private String            messageId;
    private String            targetId;
    private String            senderUserId;
    @SerializedName("from_name")
    private String            fromName;
    private int               tag;
    @SerializedName("read_status")
    private int               readStatus;
    @SerializedName("send_status")
    private int               sendStatus;
    private int               otherTag;
    @SerializedName("time_stamp")
    private long              timeStamp;
    
    @SerializedName("pic")
    private String            avatar;
    @SerializedName("msg")
    private String            msg;
    private String            extra;
    @SerializedName("fid")
    private long              fid;
    @SerializedName("uid")
    private long              uid;
    @SerializedName("link_url")
    private String            linkUrl;
    /**
     * Starts at zero, and Gson keeps that value when the JSON has no matching key, because the
     * class relies on the implicit no-arg constructor, which runs field initializers.
     */
    private long              spendCoin             = 0l;
    private long              beanCount             = 0l;
    @SerializedName("message")
    private String            message;
    /**
     * Filled from "audio_url", not from a key named url, so JSON producers and code that looks the
     * field up by name must use the two different spellings.
     */
    @SerializedName("audio_url")
    private String            url                   ;
    @SerializedName("seconds")
    private int 			  seconds;       
    /**
     * Defaults to -1 rather than 0, so a message whose JSON omits "type" can be told apart from
     * one that sends type 0; as with spendCoin, the initializer applies because Gson builds the
     * object through the no-arg constructor.
     */
    @SerializedName("type")
    private int               type                  = -1;
    /**
     * A String field distinct from the long uid above: the names differ only in case, uid is read
     * from "uid", and UId, having no annotation, is matched against a key spelled "UId".
     */
    private String UId;
    private String title;
    private String cover;

    /**
     * Values for the tag field; tag itself is a plain int, so nothing in this class restricts it
     * to these five numbers.
     */
    public static final int TAG_FRIEND_CHAT       = 1;
    public static final int TAG_STAR_LIVE         = 2;
    public static final int TAG_FRIEND_APPLY      = 3;
    public static final int TAG_SYS_MSG           = 8;
    public static final int TAG_SYS_OPERATION     = 9;

    public String getAvatar()
    {
        return avatar;
    }
    
    public long getBeanCount()
    {
        return beanCount;
    }
    
    public String getCover() {
		return cover;
	}
    
    public String getExtra()
    {
        return extra;
    }
    
    public long getFid()
    {
        return fid;
    }
    
    public String getFromName()
    {
        return fromName;
    }
    
    public int getId()
    {
        return Id;
    }
    
    public String getLinkUrl()
    {
        return linkUrl;
    }
    
    /**
     * Goes through ReflectUtils.getOrCreate instead of returning the field directly. message comes from
     * the "message" key and is separate from msg, which comes from "msg".
     */
    public String getMessage()
    {
        return ReflectUtils.getOrCreate(this.message, String.class);
    }
    
    public String getMessageId()
    {
        return messageId;
    }
    
    public String getMsg()
    {
        return msg;
    }
    
    public int getOtherTag()
    {
        return otherTag;
    }
    
    public int getReadStatus()
    {
        return readStatus;
    }
    
    public int getSeconds() {
		return seconds;
	}
    
    public int getSendStatus()
    {
        return sendStatus;
    }
    
    public String getSenderUserId()
    {
        return senderUserId;
    }
    
    public long getSpendCoin()
    {
        return spendCoin;
    }
    
    /**
     * Returns the raw parsed value; compare it with the TAG_ constants, e.g. a tag of 8 equals
     * TAG_SYS_MSG.
     */
    public int getTag()
    {
        return tag;
    }
    public String getTargetId()
    {
        return targetId;
    }
    
    public long getTimeStamp()
    {
        return timeStamp;
    }
    
    public String getTitle() {
		return title;
	}
    
    /**
     * Returns -1 when the source JSON carried no "type" key, because of the field initializer.
     */
    public int getType()
    {
        return type;
    }
    
    public long getUid() {
		return uid;
	}
    
    public String getUrl() {
		return url;
	}
    
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    
    public void setBeanCount(long beanCount)
    {
        this.beanCount = beanCount;
    }
    
    public void setCover(String cover) {
		this.cover = cover;
	}
    
    public void setExtra(String extra)
    {
        this.extra = extra;
    }
    
    public void setFid(long fid)
    {
        this.fid = fid;
    }
    
    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }
    
    public void setId(int id)
    {
        Id = id;
    }
    
    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }
    
    public void setMsg(String msg)
    {
        this.msg = msg;
    }
    
    public void setOtherTag(int otherTag)
    {
        this.otherTag = otherTag;
    }
    
    public void setReadStatus(int readStatus)
    {
        this.readStatus = readStatus;
    }
    
    public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
    
    public void setSendStatus(int sendStatus)
    {
        this.sendStatus = sendStatus;
    }
    
    public void setSenderUserId(String senderUserId)
    {
        this.senderUserId = senderUserId;
    }
    
    public void setSpendCoin(long spendCoin)
    {
        this.spendCoin = spendCoin;
    }
    
    public void setTag(int tag)
    {
        this.tag = tag;
    }
    
    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }
    
    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }
    
    public void setTitle(String title) {
		this.title = title;
	}
    
    public void setType(int type)
    {
        this.type = type;
    }

    public void setUid(long uid) {
		this.uid = uid;
	}
    
    public void setUrl(String url) {
		this.url = url;
	}

	public void setSerialVersionUID(long serialVersionUID) {
	}
	public void setTAG_FRIEND_CHAT(int tAG_FRIEND_CHAT) {
	}
	public void setTAG_STAR_LIVE(int tAG_STAR_LIVE) {
	}
	public void setTAG_FRIEND_APPLY(int tAG_FRIEND_APPLY) {
	}
	public void setTAG_SYS_MSG(int tAG_SYS_MSG) {
	}
	public void setTAG_SYS_OPERATION(int tAG_SYS_OPERATION) {
	}
}
