/*
 * Lists one directory of external storage for a RecyclerView. Directories act as navigation and
 * files can be ticked, up to a limit. onChangeDir reads, filters and sorts a directory into
 * fileInfoList, then updates the breadcrumb trail in currentDirs and reports it through
 * Callback.onCurrentChange. A row click either calls onChangeDir for a directory or toggles the
 * file's path in checkedPathList and reports it through onCheckedChange. Ticked paths are kept
 * across directory changes. The storage root itself is never put in the trail, since initData
 * leaves it empty.
 */
package net.ralrino.selectfile;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File Adapter
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private final Context context;
    /**
     * Maximum number of ticked files. Zero or less means no limit, because the click handler only
     * checks the limit when it is positive.
     */
    private final int count;
    /**
     * Name suffixes to show. Null or empty shows every file that is not hidden. Matching uses
     * endsWith on the raw name, so case must match exactly.
     */
    private final Set<String> extension;
    private final SimpleDateFormat DATE_FORMAT;
    private final ArrayList<FileInfo> fileInfoList;
    /**
     * Ticked file paths. getCheckedPathList hands out this same list, and the activity clears it
     * and returns it as the result.
     */
    private final ArrayList<String> checkedPathList;
    private final Callback callback;
    /**
     * Trail of directories from below the root down to the current one. Going back reassigns it to
     * a subList view instead of changing it in place, so callers should read it again through
     * getCurrentDirs rather than keep an old reference.
     */
    private List<File> currentDirs;

    public FileAdapter(Context context, int count, Set<String> extension, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.count = count;
        this.extension = extension;
        DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        fileInfoList = new ArrayList<>();
        checkedPathList = new ArrayList<>();
        currentDirs = new ArrayList<>();
        initData();
    }

    /**
     * Returns to the external storage root and empties the trail.
     */
    public void initData() {
        onChangeDir(Environment.getExternalStorageDirectory(), true);
    }

    public void onChangeDir(File dir) {
        onChangeDir(dir, false);
    }

    /**
     * reset is true only for the root: it clears the trail instead of adding this directory to it
     * or cutting it back.
     */
    private void onChangeDir(File dir, boolean reset) {
        fileInfoList.clear();
        // The list is cleared first, so a missing or unreadable directory shows as empty.
        // Returning here leaves the trail as it was.
        if (dir == null || !dir.isDirectory()) {
            notifyDataSetChanged();
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // hidden entries and empty directories are skipped
                int size = !pathname.isHidden() ?
                        (!pathname.isDirectory() ? 1 :
                                (pathname.list() != null ? pathname.list().length : 0)) : 0;
                // With no suffix filter, any file that is not hidden, and any directory that is
                // not hidden and not empty, passes.
                if (extension == null || extension.isEmpty()) {
                    return size > 0;
                }
                boolean isExtension = false;
                for (String ext : extension) {
                    // Directories always count as matching, so folders stay reachable. A non-empty
                    // folder is shown even when none of its contents match.
                    if (pathname.isDirectory() || pathname.getName().endsWith(ext)) {
                        isExtension = true;
                        break;
                    }
                }
                return isExtension && size > 0;
            }
        });
        // listFiles returns null when the directory cannot be read.
        if (files == null) {
            notifyDataSetChanged();
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // XOR is true only when exactly one of the two is a directory, and then the
                // directory comes first. Otherwise names are compared lower-cased, so "apple"
                // sorts before "Banana".
                if (o1.isDirectory() ^ o2.isDirectory()) {
                    return o1.isDirectory() ? -1 : 1;
                }
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        for (File file : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(file.getAbsolutePath());
            fileInfo.setDir(file.isDirectory());
            fileInfo.setName(file.getName());
            fileInfo.setDateTime(DATE_FORMAT.format(new Date(file.lastModified())));
            // Directories get an empty size, so their info line shows only the date.
            fileInfo.setSize(file.isFile() ? Formatter.formatFileSize(context, file.length()) : "");
            fileInfoList.add(fileInfo);
        }
        notifyDataSetChanged();

        if (!reset) {
            // Looks for this directory in the trail. Example: with trail [A, A/B, A/B/C], opening
            // A/B finds position 1 and cuts the trail to [A, A/B]; opening a new folder A/B/C/D
            // finds nothing and appends it.
            int pos = -1;
            for (int i = 0; i < currentDirs.size(); i++) {
                File cur = currentDirs.get(i);
                if (cur.getPath().equals(dir.getAbsolutePath())) {
                    pos = i;
                    break;
                }
            }

            if (pos < 0) {
                currentDirs.add(dir);
            } else {
                currentDirs = currentDirs.subList(0, pos + 1);
            }
        } else {
            currentDirs.clear();
        }
        // Runs only after a successful listing, so the breadcrumb bar follows every navigation
        // that succeeds.
        if (callback != null) {
            callback.onCurrentChange(currentDirs);
        }
    }

    public ArrayList<String> getCheckedPathList() {
        return checkedPathList;
    }

    public List<File> getCurrentDirs() {
        return currentDirs;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int pos) {
        // The listener captures info and pos from this bind. The list is rebuilt with
        // notifyDataSetChanged on navigation, which rebinds every row, so neither value goes
        // stale.
        final FileInfo info = fileInfoList.get(pos);
        holder.ivType.setImageResource(info.isDir() ? R.drawable.ic_folder : R.drawable.ic_file);
        holder.tvName.setText(info.getName());
        holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        holder.ivCheck.setImageResource(checkedPathList.contains(info.getPath()) ? R.drawable.ic_check : R.drawable.ic_circle);
        // Directories hide the tick mark and cannot be selected.
        holder.ivCheck.setVisibility(info.isDir() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = info.getPath();
                        if (info.isDir()) {
                            onChangeDir(new File(path));
                        } else {
                            // Unticking always works. Ticking is refused with a toast once the
                            // limit is reached: with count 3 and three paths already ticked, a
                            // fourth click leaves the list unchanged and fires no callback.
                            if (checkedPathList.contains(path)) {
                                checkedPathList.remove(path);
                            } else {
                                if (count > 0 && checkedPathList.size() >= count) {
                                    Toast.makeText(context, String.format(Locale.getDefault(), "最多选择 %d 项", count), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                checkedPathList.add(path);
                            }
                            // Only this row is redrawn, to update its tick icon.
                            notifyItemChanged(pos);
                            if (callback != null) {
                                callback.onCheckedChange(checkedPathList);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return fileInfoList.size();
    }

    /**
     * Looks up the row's child views once, so binding does not search for them again.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView ivType, ivCheck;
        TextView tvName, tvInfo;

        public FileViewHolder(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * onCheckedChange runs after each successful tick toggle. onCurrentChange runs after each
     * directory listing that succeeds.
     */
    public interface Callback {
        void onCheckedChange(List<String> checkedPathList);

        void onCurrentChange(List<File> currentDirs);
    }
}
