/*
 * Plain holder for an image's size as a PPImgSize and an mmPick string. The string starts as the
 * literal "mm-pick" until setMmPick replaces it.
 */
package com.welnotix.android.cloudapi.result;

public class PPImgExtra
{
    public PPImgSize imageSize;//包含图片的宽、高
    public String mmPick = "mm-pick";

    public PPImgSize getImageSize()
    {
        return imageSize;
    }

    public String getMmPick()
    {
        return mmPick;
    }

    public void setImageSize(PPImgSize imageSize)
    {
        this.imageSize = imageSize;
    }

    public void setMmPick(String mmPick)
    {
        this.mmPick = mmPick;
    }
}
