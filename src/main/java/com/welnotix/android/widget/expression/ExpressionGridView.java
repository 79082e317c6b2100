package com.welnotix.android.widget.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welnotix.android.utils.EmoticonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the expression panel: a grid of emoticons followed by a delete key. Tapping an
 * emoticon inserts its code into the bound EditText (within its maximum length); the delete key
 * removes the last emoticon code or character before the cursor.
 */
public class ExpressionGridView extends GridView {

    private final int cellCount;
    private final List<String> codes = new ArrayList<>();
    private List<String> allCodes = new ArrayList<>();
    private EmoticonUtils.Type type = EmoticonUtils.Type.EXPRESSION;
    private int indexOffset;
    private EditText editText;
    private boolean autoClear;
    private int maxLength = Integer.MAX_VALUE;

    public ExpressionGridView(Context context, int cellCount, int columns) {
        super(context);
        this.cellCount = cellCount;
        setNumColumns(columns);
        setGravity(Gravity.CENTER);
        setSelector(android.R.color.transparent);
        setAdapter(new ExpressionAdapter());
        setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
    }

    /**
     * @param all       codes of every emoticon (to recognise codes when deleting)
     * @param page      codes of this page
     * @param meme      this page holds meme emoticons
     * @param vip       this page holds VIP emoticons
     * @param privilege this page holds privilege emoticons
     * @param offset    index of the page's first emoticon within its group
     */
    public void setData(List<String> all, List<String> page, boolean meme, boolean vip, boolean privilege, int offset) {
        this.allCodes = all;
        codes.clear();
        codes.addAll(page);
        if (meme) {
            type = EmoticonUtils.Type.EXPRESSION_MEME;
        } else if (vip) {
            type = EmoticonUtils.Type.EXPRESSION_VIP;
        } else if (privilege) {
            type = EmoticonUtils.Type.EXPRESSION_PRI;
        } else {
            type = EmoticonUtils.Type.EXPRESSION;
        }
        indexOffset = offset;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** Field the emoticons go into; with autoClear the delete key also empties a field it cannot shorten. */
    public void bindEditText(EditText editText, boolean autoClear) {
        this.editText = editText;
        this.autoClear = autoClear;
    }

    /** Longest text the field may hold. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private void onCellClick(int position) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (position == cellCount - 1) {
            deleteBeforeCursor(text);
            return;
        }
        if (position >= codes.size()) {
            return;
        }
        String code = codes.get(position);
        if (text.length() + code.length() > maxLength) {
            return;
        }
        int cursor = Math.max(0, editText.getSelectionStart());
        text.insert(cursor, code);
    }

    private void deleteBeforeCursor(Editable text) {
        int cursor = editText.getSelectionStart();
        if (cursor <= 0) {
            if (autoClear && text.length() > 0) {
                text.clear();
            }
            return;
        }
        String before = text.subSequence(0, cursor).toString();
        for (String code : allCodes) {
            if (before.endsWith(code)) {
                text.delete(cursor - code.length(), cursor);
                return;
            }
        }
        text.delete(cursor - 1, cursor);
    }

    private class ExpressionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cellCount;
        }

        @Override
        public Object getItem(int position) {
            return position < codes.size() ? codes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position == cellCount - 1) {
                imageView.setImageResource(android.R.drawable.ic_input_delete);
            } else if (position < codes.size()) {
                int index = indexOffset + position;
                if (type == EmoticonUtils.Type.EXPRESSION_PRI) {
                    imageView.setImageResource(EmoticonUtils.getDrawableResId(getContext(), type, index));
                } else {
                    int rawId = EmoticonUtils.getRawResId(getContext(), type, index);
                    // The first frame of the packaged GIF stands for the emoticon.
                    imageView.setImageBitmap(rawId == 0 ? null
                            : decodeRaw(rawId));
                }
            } else {
                imageView.setImageDrawable(null);
            }
            return imageView;
        }

        private Bitmap decodeRaw(int rawId) {
            InputStream in = getResources().openRawResource(rawId);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
