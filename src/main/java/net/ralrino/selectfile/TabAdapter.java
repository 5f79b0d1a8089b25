/*
 * Breadcrumb bar for the file picker: one fixed root tab, then one tab for each directory in the
 * trail given to setData. Each call to setData rebuilds the whole list. The last tab marks the
 * current directory: it is drawn darker and has no arrow. A click hands the tab's FileInfo back
 * through OnItemClickListener.
 */
package net.ralrino.selectfile;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab Adapter
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private final Context context;
    private final OnItemClickListener listener;
    private final List<FileInfo> tabs;

    public TabAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        tabs = new ArrayList<>();
        // The bar starts with just the root tab.
        setData(null);
    }

    public void setData(List<File> dirs) {
        tabs.clear();
        // The root tab gets a name but no path. Listeners use the missing path to recognise the
        // root.
        FileInfo fileInfo = new FileInfo();

        fileInfo.setName("我的手机");
        tabs.add(fileInfo);
        if (dirs != null && !dirs.isEmpty()) {
            for (File file : dirs) {
                fileInfo = new FileInfo();
                fileInfo.setName(file.getName());
                fileInfo.setPath(file.getAbsolutePath());
                tabs.add(fileInfo);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        final FileInfo tab = tabs.get(position);
        // Depends on the current tab count. setData rebinds every row, so the previous last tab
        // loses its highlight.
        final boolean isLast = position == getItemCount() - 1;
        holder.tvName.setText(tab.getName());
        holder.ivRight.setVisibility(isLast ? View.GONE : View.VISIBLE);
        holder.tvName.setTextColor(Color.parseColor(isLast ? "#333333" : "#999999"));
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed; clicks then do nothing.
                        if (listener != null) {
                            listener.onItemClick(tab);
                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivRight;

        public TabViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivRight = itemView.findViewById(R.id.ic_right);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FileInfo fileInfo);
    }
}
