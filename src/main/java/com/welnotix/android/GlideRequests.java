/*
 * Glide's per-lifecycle request manager, narrowed so that every request it starts is a
 * GlideRequest. as() is the one place that builds them; RequestManager's asBitmap, asDrawable,
 * asFile and load methods all go through as(), which is why the casts in the other overrides hold.
 * Default options set through applyDefaultRequestOptions apply to the requests started afterwards.
 */
package com.welnotix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide's RequestManager whose requests are {@link GlideRequest}s (the class Glide's annotation
 * processor generates under this name). Created by Glide for every lifecycle scope.
 */
public class GlideRequests extends RequestManager {

    /**
     * Glide calls this once per lifecycle scope (an activity, fragment or the application); the
     * requests it starts are paused and cleared with that lifecycle.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builds the typed request that every other start method here hands back.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions options) {
        // Kept synchronized like the superclass method; it returns this manager, so the cast
        // holds.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        // Goes through asDrawable, so a string model is decoded into a Drawable request.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }
}
