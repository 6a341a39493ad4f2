/*
 * Hosts a four-page market screen whose ViewPager and bottom navigation bar mirror each other.
 * Each page is a MarketFragment with the same url argument and its own screen argument. Tapping a
 * navigation item moves the pager to the matching index. A page change checks the matching item
 * and resets all four icons so that only the selected one shows its active drawable. Both
 * listeners are registered in onCreate before setupViewPager sets the start page from the tab_pos
 * extra. The back key and the back arrow both leave with the same left-slide animation.
 */
package com.calroro.computerlauncher2.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.ThemesPagerAdapter;
import com.calroro.computerlauncher2.fragment.MarketFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ThemesActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private BottomNavigationView navigation;
    private Menu menu;
    /**
     * Holds the last item checked by the page listener. It stays null until the first page change,
     * and that change unchecks item 0 instead.
     */
    private MenuItem prevMenuItem;

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Item ids map to pager indexes 0 to 3 in the order setupViewPager adds the pages.
            // Returning true lets the bar show the tapped item as selected, and any other id
            // returns false.
            switch (item.getItemId()) {
                case R.id.theme_menu:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.lock_screen_menu:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.app_menu:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.games_menu:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };


    /**
     * Adds four pages in a fixed order: theme, lock screen, apps, games. The navigation listener
     * and onPageSelected both depend on these indexes.
     */
    private void setupViewPager(ViewPager viewPager, int tabPosition) {
        ThemesPagerAdapter adapter = new ThemesPagerAdapter(getSupportFragmentManager());
        Fragment themesPage = new MarketFragment();
        Bundle themesArgs = new Bundle();
        // Every page gets the same url value. Only the screen value tells the four pages apart.
        themesArgs.putString("url", "appMarket2");
        themesArgs.putString("screen", "themeMarket");
        themesPage.setArguments(themesArgs);
        adapter.addFragment(themesPage);
        Fragment lockPage = new MarketFragment();
        Bundle lockArgs = new Bundle();
        lockArgs.putString("url", "appMarket2");
        lockArgs.putString("screen", "lockMarket");
        lockPage.setArguments(lockArgs);
        adapter.addFragment(lockPage);
        Fragment appsPage = new MarketFragment();
        Bundle appsArgs = new Bundle();
        appsArgs.putString("url", "appMarket2");
        appsArgs.putString("screen", "appsMarket");
        appsPage.setArguments(appsArgs);
        adapter.addFragment(appsPage);
        Fragment gamesPage = new MarketFragment();
        Bundle gamesArgs = new Bundle();
        gamesArgs.putString("url", "appMarket2");
        gamesArgs.putString("screen", "gamesMarket");
        gamesPage.setArguments(gamesArgs);
        adapter.addFragment(gamesPage);
        viewPager.setAdapter(adapter);
        // ViewPager clamps an index outside 0 to 3 to the nearest valid page, so tab_pos 2 opens
        // the apps page and tab_pos 9 opens games.
        viewPager.setCurrentItem(tabPosition);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling, so the closing screen uses the same
        // left-slide animation as the back arrow.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_new);
        // A missing extra gives 0, which is the theme page.
        int tabPosition = getIntent().getIntExtra("tab_pos", 0);
        viewPager = findViewById(R.id.pager);
        navigation = findViewById(R.id.navigation);
        // A null tint list keeps the drawables' own colors, so the active and normal icons set
        // below show as drawn.
        navigation.setItemIconTintList(null);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
        menu = navigation.getMenu();
        // The starting icons mark the theme page active to match the default page 0. A different
        // start page relies on onPageSelected to correct them.
        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Unchecks the previously checked item. On the first change nothing is stored yet,
                // so item 0, the bar's initial selection, is unchecked instead.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }

                Log.d("page", "onPageSelected: " + position);
                // position indexes the menu directly, so the menu items must be in the same order
                // as the pages.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);
                // Each case sets all four icons, so whichever page was active before, exactly one
                // icon ends up active.
                switch (position) {
                    case 0:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 1:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_active);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 2:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_active);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 3:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_active);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs last, after both listeners are attached, so the first page selection is handled
        // like any other.
        setupViewPager(viewPager, tabPosition);

    }
}
