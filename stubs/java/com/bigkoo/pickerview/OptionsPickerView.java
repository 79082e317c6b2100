/*
 * Stand-in for Android-PickerView 3.x (com.contrarywind / com.bigkoo:pickerview, not served): up to three wheels of options; with setPicker the second and third wheels follow the choice in
 * the ones before them, with setNPicker they are independent. Submitting reports the chosen positions.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Collections;
import java.util.List;

/**
 * Builds up to three wheels of options and reports the chosen positions on submit. Unlike
 * Android-PickerView, which draws its own wheel view, this stub uses the platform's NumberPicker
 * for each wheel. setPicker or setNPicker must be called before the content is built; without a
 * first list, no wheels appear and submitting reports nothing.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private List<T> options1Items;
    private List<List<T>> options2Linked;
    private List<List<List<T>>> options3Linked;
    private List<T> options2Items;
    private List<T> options3Items;
    private boolean linkage;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        titleText = builder.titleText;
        cancelText = builder.cancelText;
        submitText = builder.submitText;
        submitColor = builder.submitColor;
        dividerColor = builder.dividerColor;
        textColorCenter = builder.textColorCenter;
        contentSize = builder.contentSize;
        lineSpacingMultiplier = builder.lineSpacingMultiplier;
        if (builder.typeface != null) {
            typeface = builder.typeface;
        }
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linkage = true;
        this.options1Items = options1Items;
        this.options2Linked = options2Items;
        this.options3Linked = options3Items;
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linkage = false;
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    private static String[] labels(List<?> items) {
        String[] values = new String[Math.max(1, items.size())];
        if (items.isEmpty()) {
            values[0] = "";
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            values[i] = item == null ? "" : item.toString();
        }
        return values;
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        String[] values = labels(items);
        int keep = Math.min(wheel.getValue(), values.length - 1);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(0, keep));
    }

    private List<T> linked2() {
        if (options2Linked == null || wheel1.getValue() >= options2Linked.size()) {
            return Collections.emptyList();
        }
        List<T> list = options2Linked.get(wheel1.getValue());
        return list == null ? Collections.<T>emptyList() : list;
    }

    private List<T> linked3() {
        if (options3Linked == null || wheel1.getValue() >= options3Linked.size()) {
            return Collections.emptyList();
        }
        List<List<T>> byCity = options3Linked.get(wheel1.getValue());
        if (byCity == null || wheel2 == null || wheel2.getValue() >= byCity.size()) {
            return Collections.emptyList();
        }
        List<T> list = byCity.get(wheel2.getValue());
        return list == null ? Collections.<T>emptyList() : list;
    }

    @Override
    protected View buildContent() {
        View content = super.buildContent();
        if (options1Items == null) {
            return content;
        }
        wheel1 = addWheel();
        fill(wheel1, options1Items);
        boolean has2 = linkage ? options2Linked != null : options2Items != null;
        boolean has3 = linkage ? options3Linked != null : options3Items != null;
        if (has2) {
            wheel2 = addWheel();
            fill(wheel2, linkage ? linked2() : options2Items);
        }
        if (has3) {
            wheel3 = addWheel();
            fill(wheel3, linkage ? linked3() : options3Items);
        }
        if (linkage) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (wheel2 != null) {
                        wheel2.setValue(0);
                        fill(wheel2, linked2());
                    }
                    if (wheel3 != null) {
                        wheel3.setValue(0);
                        fill(wheel3, linked3());
                    }
                }
            });
            if (wheel2 != null) {
                wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (wheel3 != null) {
                            wheel3.setValue(0);
                            fill(wheel3, linked3());
                        }
                    }
                });
            }
        }
        return content;
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (listener != null && wheel1 != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(),
                    wheel3 == null ? 0 : wheel3.getValue(), submitButton);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private String cancelText = "取消";
        private String submitText = "确定";
        private int submitColor = 0xff057dff;
        private int dividerColor = 0xffd5d5d5;
        private int textColorCenter = 0xff2a2a2a;
        private int contentSize = 18;
        private float lineSpacingMultiplier = 1.6f;
        private Typeface typeface;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String textContentTitle) {
            titleText = textContentTitle;
            return this;
        }

        public Builder setCancelText(String textContentCancel) {
            cancelText = textContentCancel;
            return this;
        }

        public Builder setSubmitText(String textContentConfirm) {
            submitText = textContentConfirm;
            return this;
        }

        public Builder setSubmitColor(int textColorConfirm) {
            submitColor = textColorConfirm;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int textSizeContent) {
            contentSize = textSizeContent;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public Builder setTypeface(Typeface font) {
            typeface = font;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
