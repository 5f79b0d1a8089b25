/*
 * Checks the picker end to end through SelectFileExample's helpers. It covers the module's intent
 * and callback, listing and navigation, ticking up to a count, extension filters, the permission
 * request and the pay result page. Before each test, setUp fills the emulated external storage
 * with a fixed tree of five-byte files, hidden entries and an empty folder. Each picker() call
 * starts a new Page and picker with the permission already granted, so rows and tabs can be read
 * at once.
 */
package net.ralrino.selectfile;

import static net.ralrino.selectfile.SelectFileExample.answer;
import static net.ralrino.selectfile.SelectFileExample.header;
import static net.ralrino.selectfile.SelectFileExample.open;
import static net.ralrino.selectfile.SelectFileExample.page;
import static net.ralrino.selectfile.SelectFileExample.rows;
import static net.ralrino.selectfile.SelectFileExample.tabs;
import static net.ralrino.selectfile.SelectFileExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sytanor.zhhj.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFileTest {
    private File root;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // Each file holds the five bytes of hello, which is why rows show 5 B. The entries
        // starting with a dot never appear among the expected names.
        for (String path : new String[] {"docs/deep/x.txt", "docs/a.txt", "Music/song.mp3", ".hidden/h.txt",
                "b.txt", "C.pdf", "D.TXT", ".secret.txt"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "hello".getBytes());
        }
        // The folder empty is missing from the expected root rows below, so the picker must leave
        // out a folder with nothing in it.
        new File(root, "empty").mkdirs();
    }

    /**
     * No callback is given because these tests never pass the picker's result back to the page.
     */
    private SelectFileActivity picker(String options) {
        SelectFileExample.Page page = page();
        page.module.selectFile(JSON.parseObject(options), null);
        SelectFileActivity picker = open(page);
        answer(picker, PackageManager.PERMISSION_GRANTED);
        return picker;
    }

    private static List<String> names(Activity picker) {
        List<String> names = new ArrayList<>();
        for (String row : rows(picker)) {
            // Row text is the name, " | ", then the info, so splitting on the escaped bar keeps
            // the name; for example, "docs | …" gives docs.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    private static int icon(Activity picker, int row, int id) {
        RecyclerView list = picker.findViewById(R.id.rv_content);
        ImageView image = list.getChildAt(row).findViewById(id);
        // A hidden icon counts as 0. A visible one gives the drawable resource it was created
        // from, such as ic_circle for an unticked file.
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    private static void back(Activity picker) {
        // Back goes up one folder, or at the root closes the picker, as browsesTheStorage checks.
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(Activity picker) {
        picker.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksFilesForThePage() {
        SelectFileExample.Page page = page();
        List<Object> answers = new ArrayList<>();
        // answers collects each delivery to the callback, so one result adds one list.
        page.module.selectFile(JSON.parseObject("{\"count\":2}"), answers::add);
        Intent started = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(SelectFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"count\":2}", started.getStringExtra("options"));
        SelectFileActivity picker = open(page);
        answer(picker, PackageManager.PERMISSION_GRANTED);
        tap(picker, "b.txt");
        tap(picker, "docs");
        tap(picker, "a.txt");
        picker.findViewById(R.id.tv_ok).performClick();
        assertTrue(picker.isFinishing());
        SelectFileExample.returnResult(page, picker);
        // Exactly one delivery is expected, holding the absolute paths in tick order across
        // folders: b.txt at the root, then docs/a.txt.
        assertEquals(Arrays.asList(Arrays.asList(new File(root, "b.txt").getAbsolutePath(),
                new File(root, "docs/a.txt").getAbsolutePath())), answers);
    }

    @Test
    public void browsesTheStorage() {
        SelectFileActivity picker = picker("{}");
        List<String> rows = rows(picker);
        // Folders come first, and names sort alphabetically without regard to case: docs before
        // Music, and b.txt before C.pdf before D.TXT.
        assertEquals(Arrays.asList("docs", "Music", "b.txt", "C.pdf", "D.TXT"), names(picker));
        // A folder's info is the date as yyyy/MM/dd HH:mm, followed by two spaces and no size.
        assertTrue(rows.get(0), rows.get(0).matches("docs \\| \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d  "));
        // A file's info puts its size after the two spaces, so five bytes show as 5 B.
        assertTrue(rows.get(2), rows.get(2).matches("b.txt \\| \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d  5 B"));
        assertEquals(R.drawable.ic_folder, icon(picker, 0, R.id.iv_type));
        assertEquals(0, icon(picker, 0, R.id.iv_check));
        assertEquals(R.drawable.ic_file, icon(picker, 2, R.id.iv_type));
        // Folders show no check icon, while files show an empty circle until ticked.
        assertEquals(R.drawable.ic_circle, icon(picker, 2, R.id.iv_check));
        tap(picker, "docs");
        tap(picker, "deep");
        assertEquals(Arrays.asList("x.txt"), names(picker));
        assertEquals("我的手机 › docs › deep", tabs(picker));
        RecyclerView bar = picker.findViewById(R.id.rv_dirs);
        TextView last = bar.getChildAt(2).findViewById(R.id.tv_name);
        // The last tab, the folder being shown, is drawn in #333333.
        assertEquals(Color.parseColor("#333333"), last.getCurrentTextColor());
        tap(picker, "docs");
        assertEquals("我的手机 › docs", tabs(picker));
        assertEquals(Arrays.asList("deep", "a.txt"), names(picker));
        // Tapping a tab returns to that folder and drops every tab after it.
        tap(picker, "我的手机");
        assertEquals("我的手机", tabs(picker));
        tap(picker, "docs");
        tap(picker, "deep");
        back(picker);
        assertEquals("我的手机 › docs", tabs(picker));
        back(picker);
        assertEquals(Arrays.asList("docs", "Music", "b.txt", "C.pdf", "D.TXT"), names(picker));
        assertFalse(picker.isFinishing());
        // Back finishes the picker only at the root, after the two presses above have climbed out
        // of deep.
        back(picker);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void ticksFilesUpToTheCount() {
        SelectFileActivity picker = picker("{\"count\":2}");
        assertEquals("", header(picker));
        tap(picker, "b.txt");
        tap(picker, "C.pdf");
        // The header shows 已选择 N 项 for N ticks and is empty with none.
        assertEquals("已选择 2 项", header(picker));
        assertEquals(R.drawable.ic_check, icon(picker, 2, R.id.iv_check));
        tap(picker, "D.TXT");
        // A tick past count is refused with this toast, and row 4, D.TXT, keeps its circle.
        assertEquals("最多选择 2 项", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_circle, icon(picker, 4, R.id.iv_check));
        tap(picker, "docs");
        tap(picker, "我的手机");
        // Ticks survive leaving and reentering a folder; row 2 is still b.txt.
        assertEquals(R.drawable.ic_check, icon(picker, 2, R.id.iv_check));
        tap(picker, "b.txt");
        assertEquals("已选择 1 项", header(picker));
        tap(picker, "docs");
        // With ticks present, the close button clears them all and leaves the folder open. With
        // none, the next press goes up one folder.
        close(picker);
        assertEquals("", header(picker));
        assertEquals("我的手机 › docs", tabs(picker));
        close(picker);
        assertEquals("我的手机", tabs(picker));
        // The first close cleared C.pdf as well, so ticking it again counts one.
        tap(picker, "C.pdf");
        assertEquals("已选择 1 项", header(picker));
    }

    @Test
    public void filtersByExtension() {
        // Folders stay whatever the filter, even Music, which holds no .txt file. A file stays
        // only if its name ends with a listed extension in the same case, so .txt drops D.TXT.
        assertEquals(Arrays.asList("docs", "Music", "b.txt"), names(picker("{\"extension\":[\".txt\"]}")));
        // An empty extension list filters nothing.
        assertEquals(Arrays.asList("docs", "Music", "b.txt", "C.pdf", "D.TXT"), names(picker("{\"extension\":[]}")));
    }

    @Test
    public void asksForTheStoragePermission() {
        SelectFileExample.Page page = page();
        page.module.selectFile(JSON.parseObject("{}"), null);
        SelectFileActivity picker = open(page);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions));
        // No adapter is set while the permission request is still unanswered.
        assertNull(((RecyclerView) picker.findViewById(R.id.rv_content)).getAdapter());
        answer(picker, PackageManager.PERMISSION_DENIED);
        // A denied permission closes the picker at once.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void payResultPageAnswersUnpaid() throws Exception {
        ComponentName name = new ComponentName("com.sytanor.zhhj", WXPayEntryActivity.class.getName());
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().setComponent(name)).setup().get();
        // The pay result page must be exported in the manifest so that another app can start it.
        assertTrue(pay.getPackageManager().getActivityInfo(name, 0).exported);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }
}
