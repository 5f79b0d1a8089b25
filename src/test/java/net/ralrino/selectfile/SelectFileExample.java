/*
 * Drives the plug-in as the page host would, inside Robolectric, and prints what a person would
 * see. pickFiles copies a folder into the emulated external storage and calls selectFile through a
 * Page. It then opens the picker from the intent the module started, grants the permission, taps
 * the named rows and tabs, and presses the OK button. Finally it feeds the picker's result back to
 * the Page, which forwards it to the module and so to the printing callback. SelectFileTest shares
 * the static helpers, which need the order page, selectFile, open, answer: open reads the intent
 * selectFile started, and answer reads the request the opened picker made.
 */
package net.ralrino.selectfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sytanor.zhhj.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * The start: does the page host's part on the phone (Robolectric). The README runs it with
 * -Dtest=SelectFileExample#pickFiles or -Dtest=SelectFileExample#payResult.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFileExample {

    @Test
    public void pickFiles() throws IOException {
        // The storage property must name an existing folder. Files.walk yields that folder first
        // and every folder before its contents, so each directory is created before files are
        // copied into it.
        Path from = Paths.get(System.getProperty("storage"));
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy without options throws if the target already exists, so the
                    // emulated storage must not yet hold any of the copied paths.
                    Files.copy(path, to);
                }
            }
        }
        Page page = page();
        // options defaults to an empty JSON object, so no count or extension is passed. The
        // callback only prints the list the module hands over.
        page.module.selectFile(JSON.parseObject(System.getProperty("options", "{}")), data -> System.out.println("callback: " + data));
        SelectFileActivity picker = open(page);
        answer(picker, PackageManager.PERMISSION_GRANTED);
        print(picker);
        // taps is a comma-separated list of names tapped in order; for example, docs,a.txt opens
        // docs and then ticks a.txt. Empty pieces, as from a missing property, are skipped.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (!name.isEmpty()) {
                System.out.println("tap " + name);
                tap(picker, name);
                print(picker);
            }
        }
        System.out.println("tap 确定");
        // tv_ok is the 确定 button. Its click is expected to set the picker's result and finish it,
        // and the result is then delivered to the page by hand.
        picker.findViewById(R.id.tv_ok).performClick();
        returnResult(page, picker);
    }

    @Test
    public void payResult() {
        // setup() runs create, start and resume, so any result the pay page sets and any finish it
        // calls while opening can be read right afterwards.
        Intent intent = new Intent().setClassName("com.sytanor.zhhj", WXPayEntryActivity.class.getName());
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        System.out.println("result code: " + shadowOf(pay).getResultCode() + " (RESULT_CANCELED is "
                + Activity.RESULT_CANCELED + "), closed: " + pay.isFinishing());
    }

    /** The page, with the module bound to it as the page host does. */
    static Page page() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        page.module = new SelectFileModule();
        // selectFile casts the instance's context to Activity and starts the picker from it, so
        // the instance must wrap the Page itself.
        page.module.mUniSDKInstance = new UniSDKInstance(page);
        return page;
    }

    /** Opens the picker from the intent that the module started. */
    static SelectFileActivity open(Activity page) {
        // The peek leaves the intent queued, so calling open twice on one page rebuilds from the
        // same intent. If selectFile was not called first, the peek gives null and reading .intent
        // throws.
        Intent intent = shadowOf(page).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
    }

    /** Answers the picker's permission request as the person would. */
    static void answer(Activity picker, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        // Robolectric only records the permission request, so the picker waits until this call. A
        // single result is passed because the picker asks for exactly one permission.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        // Idling the main looper runs whatever the picker posted in reaction before the caller
        // reads its views or finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the picker's result to the page that started it. */
    static void returnResult(Activity page, Activity picker) {
        // Robolectric matches the picker's intent to the recorded start to recover REQUEST_CODE.
        // It then calls the Page's onActivityResult with the picker's result code and data.
        shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The rows shown, each as "name | info". */
    static List<String> rows(Activity picker) {
        List<String> rows = new ArrayList<>();
        for (View row : children(picker, R.id.rv_content)) {
            rows.add(text(row, R.id.tv_name) + " | " + text(row, R.id.tv_info));
        }
        return rows;
    }

    /** The tab bar, an arrow after each tab that shows one. */
    static String tabs(Activity picker) {
        StringBuilder tabs = new StringBuilder();
        for (View tab : children(picker, R.id.rv_dirs)) {
            tabs.append(text(tab, R.id.tv_name));
            // An arrow follows a tab only when its ic_right is visible; for example, 我的手机 › docs
            // shows no arrow after the last tab.
            tabs.append(tab.findViewById(R.id.ic_right).getVisibility() == View.VISIBLE ? " › " : "");
        }
        return tabs.toString();
    }

    /** Taps the row or tab named name. */
    static void tap(Activity picker, String name) {
        List<View> views = children(picker, R.id.rv_content);
        // Rows are searched before tabs, so a name shown both as a row and as a tab taps the row.
        views.addAll(children(picker, R.id.rv_dirs));
        for (View view : views) {
            if (text(view, R.id.tv_name).equals(name)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A name with no matching view fails the run. Only views the RecyclerViews currently lay
        // out are searched.
        throw new AssertionError("no row or tab " + name);
    }

    /** The header's selection text. */
    static String header(Activity picker) {
        // Rows also hold a tv_info, so this relies on the header's view coming first in the tree,
        // which findViewById searches depth-first.
        return text(picker.getWindow().getDecorView(), R.id.tv_info);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void print(Activity picker) {
        System.out.println("tabs: " + tabs(picker) + "\nheader: " + header(picker));
        for (String row : rows(picker)) {
            System.out.println("  " + row);
        }
    }

    /** The page that loads the plug-in: it passes its results on to the module. */
    public static class Page extends Activity {
        SelectFileModule module;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result goes to the module, which ignores any whose request code and result
            // code are not both REQUEST_CODE. This is the path the page host uses.
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static List<View> children(Activity picker, int id) {
        RecyclerView list = picker.findViewById(id);
        List<View> children = new ArrayList<>();
        // getChildCount counts only the attached children, the rows laid out on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }
}
