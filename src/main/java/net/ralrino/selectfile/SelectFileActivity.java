/*
 * Full-screen file picker. It asks for permission to read storage, then builds a file list
 * (FileAdapter) and a breadcrumb bar (TabAdapter) set up from an "options" JSON extra, and returns
 * the ticked paths under "respond". The two adapters are linked through callbacks made in
 * initView: FileAdapter sends trail changes to TabAdapter and selection counts to tvInfo, and
 * breadcrumb clicks move FileAdapter. Nothing is built until permission is granted; a denial
 * finishes the activity. Back presses climb the trail before closing.
 */
package net.ralrino.selectfile;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Select File Activity
 */
public class SelectFileActivity extends BaseActivity {
    /**
     * Passed back to the hooks by BaseActivity, tying the result to this request.
     */
    private static final int EXTERNAL_REQUEST = 12;
    private FileAdapter fileAdapter;
    private TabAdapter tabAdapter;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        // Views are only wired in onPermsGranted, so fileAdapter stays null until permission is
        // granted.
        requestPerms(EXTERNAL_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void onPermsGranted(int requestCode) {
        initView();
    }

    @Override
    protected void onPermsDenied(int requestCode) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // A trail of one entry goes to the root, and a longer trail goes to its second-to-last
        // entry. Example: [A, A/B] opens A, which cuts the trail to [A]. At the root, where the
        // trail is empty, or before the adapter exists, the activity closes normally.
        if (fileAdapter != null) {
            List<File> currentDirs = fileAdapter.getCurrentDirs();
            if (currentDirs.size() == 1) {
                fileAdapter.initData();
                return;
            } else if (currentDirs.size() > 1) {
                fileAdapter.onChangeDir(currentDirs.get(currentDirs.size() - 2));
                return;
            }
        }
        super.onBackPressed();
    }

    private void initView() {
        tvInfo = findViewById(R.id.tv_info);
        findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the list directly skips onCheckedChange, so the list is redrawn
                        // and the label is reset here by hand. With nothing ticked, the button
                        // acts as back.
                        if (!fileAdapter.getCheckedPathList().isEmpty()) {
                            fileAdapter.getCheckedPathList().clear();
                            fileAdapter.notifyDataSetChanged();
                            tvInfo.setText("");
                        } else {
                            onBackPressed();
                        }
                    }
                }
        );
        findViewById(R.id.tv_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickOk();
                    }
                }
        );
        // Defaults: 0 means no selection limit and null means no suffix filter.
        int count = 0;
        Set<String> extension = null;
        String options = getIntent().getStringExtra("options");
        if (!TextUtils.isEmpty(options)) {
            // Expected shape, for example {"count":3,"extension":[".pdf",".doc"]}, which gives a
            // limit of 3 and two suffixes.
            JSONObject jsonObject = JSON.parseObject(options);
            if (jsonObject != null) {
                if (jsonObject.containsKey("count")) {
                    count = jsonObject.getInteger("count");
                }
                if (jsonObject.containsKey("extension")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("extension");
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        extension = new HashSet<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            extension.add(jsonArray.getString(i));
                        }
                    }
                }
            }
        }
        // FileAdapter's constructor already calls initData, which fires onCurrentChange while
        // tabAdapter is still null, hence the null check below. That first trail is empty, so
        // TabAdapter's own starting state matches it.
        fileAdapter = new FileAdapter(this, count, extension, new FileAdapter.Callback() {
            @Override
            public void onCheckedChange(List<String> checkedPathList) {
                if (checkedPathList.isEmpty()) {
                    tvInfo.setText("");
                } else {
                    tvInfo.setText(String.format("已选择 %d 项", checkedPathList.size()));
                }
            }

            @Override
            public void onCurrentChange(List<File> currentDirs) {
                if (tabAdapter != null) {
                    tabAdapter.setData(currentDirs);
                }
            }
        });
        tabAdapter = new TabAdapter(this, new TabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FileInfo fileInfo) {
                if (fileAdapter != null) {
                    // The root tab has no path, so a missing path resets to the root. Any other
                    // tab is a trail entry, and opening it cuts the trail back to that point.
                    if (fileInfo == null || fileInfo.getPath() == null) {
                        fileAdapter.initData();
                    } else {
                        fileAdapter.onChangeDir(new File(fileInfo.getPath()));
                    }
                }
            }
        });
        RecyclerView rvContent = findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(fileAdapter);
        RecyclerView rvDirs = findViewById(R.id.rv_dirs);
        rvDirs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvDirs.setAdapter(tabAdapter);
    }

    private void onClickOk() {
        Intent intent = new Intent();
        // Passes the adapter's own list of ticked paths.
        intent.putStringArrayListExtra("respond", fileAdapter.getCheckedPathList());
        // The result code is SelectFileModule.REQUEST_CODE rather than a standard result constant.
        setResult(SelectFileModule.REQUEST_CODE, intent);
        finish();
    }
}
