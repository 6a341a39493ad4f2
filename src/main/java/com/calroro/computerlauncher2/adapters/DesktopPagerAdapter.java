/*
 * Supplies ViewPager pages for MainActivity, each an inflated desktop layout whose DesktopView is
 * recorded by position in views. The first page created while isFirstTimeLaunched is true also
 * becomes MainActivity.desktopView. The page count is read from the activity each time, so the
 * adapter keeps no count of its own.
 */
package com.calroro.computerlauncher2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

import desktop.CustomViews.DesktopView;

import java.util.HashMap;

public class DesktopPagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    public boolean isFirstTimeLaunched;
    /**
     * Keyed by position. Creating a position again replaces its entry, and destroyItem does not
     * remove entries.
     */
    public HashMap<Integer, DesktopView> views = new HashMap<>();

    public DesktopPagerAdapter(Context context, boolean isFirstTimeLaunched) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFirstTimeLaunched = isFirstTimeLaunched;
    }

    @Override
    public int getCount() {
        // The value is read live, and ViewPager still requires notifyDataSetChanged on this
        // adapter after viewPagerCount changes.
        return ((MainActivity) context).viewPagerCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.desktop_viewpager_item, container, false);
        DesktopView dView = view.findViewById(R.id.desktopView);
        views.put(position, dView);
        // The flag is cleared after the first use, so only one page is handed to the activity.
        // Later pages reach it only through views.
        if (isFirstTimeLaunched) {
            ((MainActivity) context).desktopView = views.get(position);
            isFirstTimeLaunched = false;
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view instantiateItem returned for this position.
        container.removeView((DesktopView) object);
    }
}
