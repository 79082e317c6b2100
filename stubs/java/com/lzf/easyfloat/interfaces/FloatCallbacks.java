/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): the callbacks of a float, built with registerCallback. The real builder is a Kotlin DSL
 * (a lambda with FloatCallbacks.Builder as receiver); Java cannot declare such a receiver, so here the
 * lambda gets the builder as its parameter ("it").
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class FloatCallbacks {

    public Builder builder;

    public class Builder {
        Function3<? super Boolean, ? super String, ? super View, Unit> createdResult;

        /** Called once the float was created (true, with its view) or could not be (false, with the reason). */
        public void createResult(Function3<? super Boolean, ? super String, ? super View, Unit> action) {
            createdResult = action;
        }
    }

    public void registerListener(kotlin.jvm.functions.Function1<? super Builder, Unit> builder) {
        this.builder = new Builder();
        builder.invoke(this.builder);
    }

    public void createResult(boolean isCreated, String msg, View view) {
        if (builder != null && builder.createdResult != null) {
            builder.createdResult.invoke(isCreated, msg, view);
        }
    }
}
