// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the demo's single-choice RecyclerView adapter. Each item is inflated from one layout and bound by the subclass;
// a click selects the item (the subclass is told which rows changed selection) and then tells the listener.
package com.faceunity.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecyclerAdapter<T> adapter, View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public BaseViewHolder setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
            return this;
        }

        public BaseViewHolder setImageResource(int id, int resId) {
            ImageView view = getView(id);
            view.setImageResource(resId);
            return this;
        }

        public BaseViewHolder setBackgroundResource(int id, int resId) {
            getView(id).setBackgroundResource(resId);
            return this;
        }
    }

    private final List<T> data;
    private final int layoutId;
    private final SparseArray<T> selectedItems = new SparseArray<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(@NonNull List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    protected abstract void onBindItem(BaseViewHolder helper, T item, int position);

    protected void onItemSelectChanged(BaseViewHolder helper, T item, boolean selected) {
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public SparseArray<T> getSelectedItems() {
        return selectedItems;
    }

    public void setItemSelected(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        int previous = selectedItems.size() > 0 ? selectedItems.keyAt(0) : -1;
        selectedItems.clear();
        selectedItems.put(position, data.get(position));
        if (previous >= 0 && previous != position) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        T item = data.get(position);
        onBindItem(holder, item, position);
        onItemSelectChanged(holder, item, selectedItems.indexOfKey(position) >= 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setItemSelected(pos);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
