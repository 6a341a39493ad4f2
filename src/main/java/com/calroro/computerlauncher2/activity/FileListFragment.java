/*
 * Runs one explorer window inside MainActivity: the This PC page of storage shortcuts, or a folder
 * listing, where the recycle bin is a listing that deletes for good. currentDir alone decides the
 * mode: null means This PC, otherwise it is the listed folder, and goBack, paste, delete and the
 * more menu all read it. Every change on disk ends with listContents(currentDir), which rebuilds
 * the adapter from disk, so ticks never outlive an operation. Copy, Cut and Paste share a static
 * clipboard, and popupWindow keeps at most one popup open.
 */
package com.calroro.computerlauncher2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.FileListAdapter;
import com.calroro.computerlauncher2.adapters.LongPressGridAdapter;
import com.calroro.computerlauncher2.adapters.PopupOptionsAdapter;
import com.calroro.computerlauncher2.adapters.ThisPcAdapter;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.FileItem;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

import model.DesktopItem;
import model.LabelIconItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * An explorer window: the This PC page, a folder listing or the recycle bin. Arguments "name"
 * and "path" are what MainActivity.openExplorer was given.
 */
public class FileListFragment extends Fragment {
    /**
     * Files picked by Copy or Cut; shared by both windows so Paste works in either.
     */
    private static final ArrayList<File> clipboard = new ArrayList<>();
    /**
     * True when the clipboard holds a Cut: Paste then moves instead of copying, and empties the
     * clipboard afterwards.
     */
    private static boolean clipboardIsCut;

    /**
     * Set in onAttach; the code casts it to MainActivity wherever it needs the desktop or the
     * window slots.
     */
    public Activity mcontext;
    /**
     * null while This PC is shown; otherwise the folder being listed.
     */
    private File currentDir;
    /**
     * Whether select-all is on; every listing resets it, and it is passed to the more menu.
     */
    private boolean selectedAll;
    private FileListAdapter adapter;
    /**
     * The one open popup, if any; showPopup and collapseManagerMenu keep it to at most one.
     */
    private PopupWindow popupWindow;
    private ImageView iv_title_icon;
    private TextView tv_title_name;
    private EditText et_path;
    private LinearLayout ll_more, ll_file_list;
    private NestedScrollView nsv_this_pc;
    private GridView gv_this_pc;
    private RecyclerView rv_files;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mcontext = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        iv_title_icon = view.findViewById(R.id.iv_title_icon);
        tv_title_name = view.findViewById(R.id.tv_title_name);
        et_path = view.findViewById(R.id.et_path);
        ll_more = view.findViewById(R.id.ll_more);
        ll_file_list = view.findViewById(R.id.ll_file_list);
        nsv_this_pc = view.findViewById(R.id.nsv_this_pc);
        gv_this_pc = view.findViewById(R.id.gv_this_pc);
        rv_files = view.findViewById(R.id.rv_files);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });

        // Missing keys become empty strings, so an empty path fails the directory test and the
        // name decides.
        Bundle args = requireArguments();
        String name = args.getString("name", "");
        String path = args.getString("path", "");
        // A desktop folder named "User" or "Recycle Bin" opens its own path.
        if (new File(path).isDirectory()) {
            listContents(new File(path));
        } else if (name.equals("User")) {
            listContents(Environment.getExternalStorageDirectory());
        } else if (name.equals("Recycle Bin")) {
            // The bin is created on first use so the listing has a folder to read.
            File bin = LauncherUtils.getHiddenRecycleBin();
            if (!bin.exists()) bin.mkdirs();
            listContents(bin);
        } else {
            // "This PC", "File Explorer" or an unknown name
            showThisPc();
        }
        return view;
    }

    /**
     * The This PC page: the four storage shortcuts.
     */
    private void showThisPc() {
        // Clearing currentDir first switches goBack and the more menu into This PC mode.
        currentDir = null;
        collapseManagerMenu();
        ArrayList<AppAttributes> places = new ArrayList<>();
        for (String place : new String[]{"Downloads", "Pictures", "Documents", "Videos"}) {
            places.add(new AppAttributes(place, "FileFolderIcon", R.drawable.dir_icon, ""));
        }
        gv_this_pc.setAdapter(new ThisPcAdapter(this, places, ll_file_list, nsv_this_pc, iv_title_icon, et_path, tv_title_name, ll_more));
        nsv_this_pc.setVisibility(View.VISIBLE);
        ll_file_list.setVisibility(View.GONE);
        iv_title_icon.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.this_pc));
        tv_title_name.setText(R.string.this_pc);
        et_path.setText(R.string.this_pc);
        ll_more.setVisibility(View.VISIBLE);
    }

    /**
     * Lists dir, folders first then by name, hidden entries left out, as a list or a grid.
     */
    public void listContents(File dir) {
        // currentDir is set first because isRecycleBin, read further down, compares against it.
        currentDir = dir;
        selectedAll = false;
        collapseManagerMenu();
        // listFiles returns null for an unreadable path or a non-directory; the listing is then
        // empty instead of failing.
        File[] children = dir.listFiles();
        ArrayList<File> entries = new ArrayList<>();
        if (children != null) {
            for (File f : children) {
                if (!f.getName().startsWith(".")) entries.add(f);
            }
        }
        // Folders come before files, then names compare ignoring case: a folder "zip" sorts before
        // a file "a.txt", and "B.txt" sorts after "a.txt".
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : entries) items.add(new FileItem(f));
        // A new adapter on each listing drops any ticks and checkbox mode left from before.
        adapter = new FileListAdapter(this, mcontext, items);
        // The view mode is read from settings on every listing, so a changed mode shows only after
        // a relisting.
        rv_files.setLayoutManager(SettingsHelper.getIsListView(mcontext)
                ? new LinearLayoutManager(mcontext) : new GridLayoutManager(mcontext, 4));
        rv_files.setAdapter(adapter);
        nsv_this_pc.setVisibility(View.GONE);
        ll_file_list.setVisibility(View.VISIBLE);
        boolean inBin = isRecycleBin();
        iv_title_icon.setImageDrawable(ContextCompat.getDrawable(mcontext, inBin ? R.drawable.recycle_bin : R.drawable.empty_file_folder));
        tv_title_name.setText(inBin ? "Recycle Bin" : dir.getName());
        et_path.setText(dir.getAbsolutePath());
        // The recycle bin has no more menu: nothing is made or pasted there.
        ll_more.setVisibility(inBin ? View.INVISIBLE : View.VISIBLE);
    }

    private boolean isRecycleBin() {
        return LauncherUtils.getHiddenRecycleBin().equals(currentDir);
    }

    /**
     * A folder is entered; a file is opened with the app for its type.
     */
    public void select(File file) {
        if (file.isDirectory()) {
            listContents(file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, LauncherUtils.getMimeType(file));
        // The read grant lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mcontext.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(mcontext, "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Up one folder; from a This PC folder, the storage root or the recycle bin back to This PC.
     */
    private void goBack() {
        collapseManagerMenu();
        // On This PC there is no level above, so Back only closes the popup.
        if (currentDir == null) return;
        File parent = currentDir.getParentFile();
        // The storage root, the recycle bin and the shortcut folders return to This PC instead of
        // their parent; a subfolder of one of them goes up to that folder.
        if (parent == null || isRecycleBin() || currentDir.equals(Environment.getExternalStorageDirectory())
                || Arrays.asList(LauncherUtils.getDownloadsFolder(), LauncherUtils.getPicturesFolder(),
                LauncherUtils.getDocumentsFolder(), LauncherUtils.getDcimFolder()).contains(currentDir)) {
            showThisPc();
        } else {
            listContents(parent);
        }
    }

    private void close() {
        collapseManagerMenu();
        // MainActivity holds up to two windows in myFragOne and myFragTwo; the matching slot is
        // cleared so it no longer points at a removed fragment.
        MainActivity main = (MainActivity) mcontext;
        if (main.myFragOne == this) main.myFragOne = null;
        if (main.myFragTwo == this) main.myFragTwo = null;
        // commitAllowingStateLoss lets the window close even after the activity has saved its
        // state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public void collapseManagerMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when an outside touch has already dismissed the popup.
        popupWindow = null;
    }

    private PopupWindow showPopup(View content, View anchor) {
        // Any popup still open is closed first, so a new one never stacks on an old one.
        collapseManagerMenu();
        // Width is a fixed 220 dp converted to pixels; the popup is focusable and closes on an
        // outside touch.
        popupWindow = new PopupWindow(content, (int) LauncherUtils.convertDpToPixel(220, mcontext),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mcontext, R.color.colorPrimary)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    private void showMorePopup(View anchor) {
        RecyclerView list = new RecyclerView(mcontext);
        list.setLayoutManager(new LinearLayoutManager(mcontext));
        PopupWindow window = showPopup(list, anchor);
        // The adapter gets the window so it can dismiss it, along with the path field and the
        // current select-all state.
        list.setAdapter(new PopupOptionsAdapter(mcontext, "more_popup", this, window, et_path, selectedAll));
    }

    private static LabelIconItem option(String label, int icon) {
        LabelIconItem item = new LabelIconItem();
        item.label = label;
        item.icon = icon;
        return item;
    }

    public void longPressListener(int position, final FileItem fileItem) {
        final File file = fileItem.getPath();
        // A mutable list so "Add to Desktop" can be appended; the click switch below matches on
        // these same labels.
        final ArrayList<LabelIconItem> options = new ArrayList<>(Arrays.asList(
                option("Open", R.drawable.popup_open), option("Copy", R.drawable.popup_copy),
                option("Cut", R.drawable.popup_cut), option("Delete", R.drawable.popup_delete),
                option("Rename", R.drawable.popup_rename)));
        // Only folders can become desktop shortcuts, so a folder gets six entries and a file five.
        if (file.isDirectory()) options.add(option("Add to Desktop", R.drawable.popup_add_to_desktop));
        GridView grid = new GridView(mcontext);
        grid.setNumColumns(3);
        grid.setAdapter(new LongPressGridAdapter(mcontext, options));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The popup closes before any action, including the actions that open a dialog.
                collapseManagerMenu();
                switch (options.get(i).label) {
                    case "Open":
                        select(file);
                        break;
                    case "Copy":
                    case "Cut":
                        // Copy and Cut share one case; the label decides whether Paste will move.
                        setClipboard(Collections.singletonList(file), options.get(i).label.equals("Cut"));
                        break;
                    case "Delete":
                        delete(Collections.singletonList(file));
                        break;
                    case "Rename":
                        nameDialog("Rename", file.getName(), file);
                        break;
                    case "Add to Desktop":
                        addToDesktop(file);
                        break;
                }
            }
        });
        // findViewByPosition returns null for a row scrolled off screen, and the popup then drops
        // down from the list itself.
        View row = rv_files.getLayoutManager().findViewByPosition(position);
        showPopup(grid, row != null ? row : rv_files);
    }

    public void moreSettingPopup(int position, boolean selectedAll, boolean isListView) {
        // Without a folder only two actions exist, and any position other than 0 flips the view
        // mode; the page is not relisted, so the new mode shows at the next folder listing.
        if (currentDir == null) {
            // This PC: Refresh, Grid/List view
            if (position == 0) showThisPc();
            else SettingsHelper.setIsListView(mcontext, !isListView);
            return;
        }
        switch (position) {
            case 0:
                // The suggested name is already free, for example "New folder (2)" when "New
                // folder" exists; a null target makes the dialog create a folder instead of
                // renaming.
                nameDialog("New Folder", uniqueFile(currentDir, "New folder").getName(), null);
                break;
            case 1:
                paste();
                break;
            case 2:
            case 3:
                // Position 3 is Cut and 2 is Copy; with nothing ticked, this only turns on the
                // checkboxes.
                if (hasSelection()) setClipboard(selectedFiles(), position == 3);
                break;
            case 4:
                if (hasSelection()) delete(selectedFiles());
                break;
            case 5:
                listContents(currentDir);
                break;
            case 6:
                // The parameter selectedAll, not the field, is the state being flipped; the rows,
                // the adapter flags and the field all take its opposite.
                for (FileItem item : adapter.files) item.setIsSelected(!selectedAll);
                adapter.isSelectable = !selectedAll;
                adapter.selectAll = !selectedAll;
                this.selectedAll = !selectedAll;
                adapter.notifyDataSetChanged();
                break;
            case 7:
                SettingsHelper.setIsListView(mcontext, !isListView);
                // Relisting rebuilds the layout manager in the new mode and clears the ticks.
                listContents(currentDir);
                break;
        }
    }

    private ArrayList<File> selectedFiles() {
        ArrayList<File> list = new ArrayList<>();
        for (FileItem item : adapter.files) {
            if (item.isSelected()) list.add(item.getPath());
        }
        return list;
    }

    /**
     * With nothing ticked the rows get their checkboxes, so files can be picked.
     */
    private boolean hasSelection() {
        if (!selectedFiles().isEmpty()) return true;
        adapter.isSelectable = true;
        adapter.notifyDataSetChanged();
        return false;
    }

    private void setClipboard(java.util.List<File> files, boolean cut) {
        // The clipboard is replaced, not added to.
        clipboard.clear();
        clipboard.addAll(files);
        clipboardIsCut = cut;
    }

    private void paste() {
        for (File src : clipboard) {
            // Items deleted or moved since they were copied are skipped without a message.
            if (!src.exists()) continue;
            // A folder cannot go into itself or below itself.
            if ((currentDir.getAbsolutePath() + "/").startsWith(src.getAbsolutePath() + "/")) continue;
            // Cutting an item into the folder it already lives in would only rename it to "name
            // (2)", so it is left alone.
            if (clipboardIsCut && currentDir.equals(src.getParentFile())) continue;
            // A name clash gives a "name (2)" style name instead of overwriting, so a copy can be
            // pasted next to its source.
            File dest = uniqueFile(currentDir, src.getName());
            try {
                if (clipboardIsCut) {
                    move(src, dest);
                } else {
                    copy(src, dest);
                }
            } catch (IOException e) {
                Toast.makeText(mcontext, "Could not paste " + src.getName(), Toast.LENGTH_SHORT).show();
            }
        }
        // A cut is pasted once; a copy stays on the clipboard for further pastes.
        if (clipboardIsCut) clipboard.clear();
        listContents(currentDir);
    }

    /**
     * Into the recycle bin; what is already in the bin is deleted for good.
     */
    private void delete(java.util.List<File> files) {
        // The bin is created here too, because delete can run before the bin was ever opened.
        File bin = LauncherUtils.getHiddenRecycleBin();
        if (!bin.exists()) bin.mkdirs();
        for (File f : files) {
            try {
                // Inside the bin, each item is removed recursively. Elsewhere it moves into the
                // bin under a unique name, so two deleted "a.txt" files become "a.txt" and "a
                // (2).txt".
                if (isRecycleBin()) {
                    deleteAll(f);
                } else {
                    move(f, uniqueFile(bin, f.getName()));
                }
            } catch (IOException e) {
                Toast.makeText(mcontext, "Could not delete " + f.getName(), Toast.LENGTH_SHORT).show();
            }
        }
        listContents(currentDir);
    }

    private void addToDesktop(File folder) {
        MainActivity main = (MainActivity) mcontext;
        DesktopItem item = new DesktopItem();
        item.type = "FileFolderIcon";
        item.label = folder.getName();
        // The shortcut stores the folder's absolute path in pkg and lands on the desktop page
        // currently shown.
        item.pkg = folder.getAbsolutePath();
        item.resIdName = "dir_icon";
        item.parentFolder = "Desktop";
        item.pageNo = main.view_pager_desktop.getCurrentItem();
        // When addShortcut returns false, nothing was placed, and the user sees the no-space
        // message.
        if (!main.addShortcut(item)) {
            Toast.makeText(mcontext, R.string.no_space_on_desktop, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a name: renames target, or makes a new folder when target is null.
     */
    private void nameDialog(String title, String name, final File target) {
        final EditText input = new EditText(mcontext);
        input.setSingleLine(true);
        input.setText(name);
        AlertDialog dialog = new AlertDialog.Builder(mcontext)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String newName = input.getText().toString().trim();
                        // A new folder goes into currentDir; a renamed item stays in its own
                        // parent folder.
                        File dest = new File(target == null ? currentDir : target.getParentFile(), newName);
                        // The checks short-circuit, so mkdirs or renameTo run only for a non-empty
                        // name that has no "/" and is not taken. Renaming to "a/b", or to the name
                        // of an existing sibling, shows the message instead.
                        boolean done = !newName.isEmpty() && !newName.contains("/") && !dest.exists()
                                && (target == null ? dest.mkdirs() : target.renameTo(dest));
                        if (!done) {
                            Toast.makeText(mcontext, "Cannot use the name \"" + newName + "\"", Toast.LENGTH_SHORT).show();
                        }
                        // The listing is rebuilt whether or not the change succeeded.
                        listContents(currentDir);
                    }
                })
                .create();
        // Runs on every close, whether by OK, Cancel or an outside tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ((MainActivity) mcontext).setFlags();
            }
        });
        dialog.show();
    }

    /**
     * name in dir, or "name (2)", "name (3)"... before the extension when it is taken.
     */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        // dot > 0 keeps a leading dot as part of the name: "a.txt" becomes "a (2).txt", but ".cfg"
        // becomes ".cfg (2)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Counts up from 2 until a free name turns up; with "a.txt" and "a (2).txt" taken, the
        // result is "a (3).txt".
        for (int n = 2; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    private static void move(File src, File dest) throws IOException {
        // A rename is tried first. When it fails, the item is copied and then the source is
        // deleted, so a copy error leaves the source in place.
        if (!src.renameTo(dest)) {
            copy(src, dest);
            deleteAll(src);
        }
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // mkdirs fails when dest already exists, so callers pass a free name from uniqueFile.
            if (!dest.mkdirs()) throw new IOException("mkdirs " + dest);
            File[] children = src.listFiles();
            if (children != null) {
                // Children are copied recursively; a folder that cannot be listed ends up empty at
                // dest.
                for (File child : children) copy(child, new File(dest, child.getName()));
            }
            return;
        }
        // try-with-resources closes both streams even when a read or a write throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    private static void deleteAll(File file) throws IOException {
        // listFiles is null for a plain file, which ends the recursion; a folder's children are
        // deleted first because delete only removes an empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        // A failure throws and stops the rest; anything already deleted stays deleted.
        if (!file.delete()) throw new IOException("delete " + file);
    }
}
