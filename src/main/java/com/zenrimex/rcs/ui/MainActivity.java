/*
 * Main screen: a three-page pager (contacts 0, recents 1, dialpad 2) with a matching radio tab bar
 * and a side drawer, built only after SDK init and licence checks succeed. onCreate either shows a
 * fatal alert or, possibly after a licence download, calls initialize, which starts RcsAppService,
 * builds the views and registers for login and SIM events. The static currentTab survives across
 * instances and is the tab that onResume restores. Page changes, onResume and onNewIntent post a
 * MissedCallEvent telling subscribers whether recents is visible. SIM readiness drives
 * LoginManager login and logout.
 */
package com.zenrimex.rcs.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Toast;

import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.MissedCallNotifier;
import com.zenrimex.rcs.utils.LogUtils;
import com.zenrimex.rcs.utils.ProcessUtils;
import com.zenrimex.rcs.utils.SimStateMonitor;
import com.zenrimex.uc.R;
import com.zenrimex.uc.ui.MissedCallEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Main activity
 */
public class MainActivity extends ActionBarActivity implements
        ViewPager.OnPageChangeListener, MenuItem.OnActionExpandListener,
        RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener,
        LoginStateListener, SimStateMonitor.SimStateListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set to true only by initialize, once the UI has been built; nothing in this class resets it.
     */
    public static Boolean initialized = false;

    // Current tab: contacts, recents or dialpad
    private static int currentTab = 2;

    /**
     * Gives the static tab index while the app is in the foreground, and -1 otherwise. The index
     * survives the activity, so it may name a tab from an earlier instance.
     */
    public static int getSafeTabIndex(Context context) {
        if (ProcessUtils.isAppInForeground(context)) {
            return currentTab;
        }

        return -1;
    }

    // UI
    private DrawerLayout drawerLayout;
    /**
     * Created in setupViews; stays null when an SDK or licence error stops initialize, so callers
     * null-check it.
     */
    private ActionBarDrawerToggle drawerToggle;

    private ListView drawerList;
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    private ContactsFragment contactsFragment;
    private RecentsFragment recentsFragment;
    private DialpadFragment keypadFragment;

    /**
     * Null until setupViews runs; onPrepareOptionsMenu treats null as "no UI built". In single
     * (search) mode it exposes only the contacts page.
     */
    private MainAdapter pagerAdapter;
    private DrawerAdapter drawerAdapter;

    /**
     * Only one licence-download dialog at a time; dismissProgress clears the field so the next
     * showProgress makes a new one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logStep("onCreate");

        // The code treats 901 as success, both for SDK init and for licence activation; any other
        // code shows an alert whose OK button finishes the activity, so no UI is built.
        if (RcsApp.sdkInitResult != 901) {
            showAlert("", getSdkErrorMessage(RcsApp.sdkInitResult));
        } else {
            // Without a licence file, one is downloaded first, and initialize runs only from the
            // callback on result 901.
            if (!LicenseManager.hasLicenseFile(getBaseContext())) {
                LicenseManager.logDeviceIds();
                showProgress("", "下载license中...");
                int ret = LicenseManager.activateLicense(getBaseContext(),
                        "com.example.test",
                        "VoIP SDK ANDRIOD Demo",
                        new LicenseManager.ActivationCallback() {
                            @Override
                            public void onResult(int ret) {
                                dismissProgress();
                                if (ret == 901) {
                                    initialize();
                                } else {
                                    String msg = getSdkErrorMessage(ret);
                                    showAlert("", msg);
                                }
                            }
                        });
                // A non-zero immediate return means the request failed at once and the callback is
                // not awaited; the dialog is closed and the error shown.
                if (ret != 0) {
                    dismissProgress();
                    showAlert("", getSdkErrorMessage(ret));
                }
            } else {
                initialize();
            }
        }
    }

    /**
     * Called either directly from onCreate or later from the licence callback, so it must leave
     * the pager, drawer and listeners in the same state that onResume and onPostCreate would.
     */
    public void initialize() {
        initialized = true;
        setContentView(R.layout.activity_main);

        // Started each time the UI is built; this class never stops the service.
        Intent intent = new Intent(this, RcsAppService.class);
        startService(intent);

        setupViews();
        // Applies any request_tab_index extra on the launching intent, the same way a later intent
        // would.
        onNewIntent(getIntent());
        // After an activation this runs once onResume and onPostCreate have passed without a UI,
        // so their pager and drawer steps are taken here too.
        viewPager.setCurrentItem(currentTab, false);
        drawerToggle.syncState();

        // Listeners are removed in onDestroy; without that the static managers would keep calling
        // a destroyed activity.
        LoginManager.addListener(this);
        SimStateMonitor.addListener(this);
    }

    @Override
    protected void onDestroy() {
        logStep("onDestroy");
        SimStateMonitor.removeListener(this);
        LoginManager.removeListener(this);
        // Tearing down this activity also calls onTerminate on the application instance.
        RcsApp.instance.onTerminate();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Opening on the recents tab counts as seeing missed calls, but not while the keyguard is
        // up. Without the UI (an SDK or licence error is showing) there is no tab to show.
        if (viewPager == null) {
            super.onResume();
            return;
        }
        if (currentTab == 1) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                MissedCallNotifier.stop();
            }
        }

        // currentTab may have changed while paused, through onBackPressed or a new intent, so the
        // pager is moved back to it without animation.
        if (viewPager.getCurrentItem() != currentTab) {
            viewPager.setCurrentItem(currentTab, false);
        }

        postTabEvent();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // drawerLayout is null when the UI was never built.
        if (drawerLayout != null && isDrawerOpen()) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In search (single) mode, or without the UI, no menu is shown.
        if (pagerAdapter == null || pagerAdapter.isSingleMode()) {
            return false;
        }

        // The local shadows the static field and reads the pager's live position instead (0 if
        // there is no pager).
        int currentTab = getCurrentTab();

        if (currentTab == 1 && recentsFragment != null) {
            recentsFragment.onPrepareOptionsMenu(menu);
        } else if (currentTab == 0 && contactsFragment != null) {
            contactsFragment.onPrepareOptionsMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open no menu is built; the toggle's open and close callbacks call
        // invalidateOptionsMenu to rebuild it.
        if (drawerLayout == null || isDrawerOpen()) {
            return false;
        }

        MenuInflater inflater = getMenuInflater();

        // The active tab's fragment adds its own items; the dialpad tab adds none.
        if (!pagerAdapter.isSingleMode()) {
            int currentTab = viewPager.getCurrentItem();
            if (currentTab == 1 && recentsFragment != null) {
                recentsFragment.onCreateOptionsMenu(menu, inflater);
            } else if (currentTab == 0 && contactsFragment != null) {
                contactsFragment.onCreateOptionsMenu(menu, inflater);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button first goes to the drawer toggle, which opens or closes the drawer and
        // consumes the click.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Other items go to the visible tab's fragment, and then to the default handling.
        int currentTab = getCurrentTab();

        if (currentTab == 1 && recentsFragment != null) {
            recentsFragment.onOptionsItemSelected(item);
        } else if (currentTab == 0 && contactsFragment != null) {
            contactsFragment.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search stops the system search UI;
        // onMenuItemActionExpand calls this too.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it goes to the home screen and resets the tab so the
        // next resume shows the dialpad.
        currentTab = 2;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent.hasExtra("request_tab_index") && viewPager != null) {
            int index = intent.getIntExtra("request_tab_index", -1);

            // Only indexes 0 to 2 are used; for example 1 moves to recents, while -1 (no int
            // extra) or 3 leaves the tab unchanged.
            if (index > -1 && index < 3) {
                viewPager.setCurrentItem(index, false);

                currentTab = index;
            }
        }

        // Posted even when the tab did not change, so subscribers learn the current state after
        // every new intent.
        if (viewPager != null) {
            postTabEvent();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Null when the UI was not built; initialize calls syncState itself in that case.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tap on a tab button moves the pager with animation; the pager then calls
        // onPageSelected, which updates currentTab.
        if (checkedId == R.id.tab_contacts) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.tab_recents) {
            viewPager.setCurrentItem(1);
        } else if (checkedId == R.id.tab_dialpad) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Ignore
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ignore
    }

    @Override
    public void onPageSelected(int position) {
        // In single (search) mode the pager shows only contacts, so position changes must not
        // alter currentTab or the tab bar.
        if (!pagerAdapter.isSingleMode()) {
            currentTab = position;

            switch (position) {
                case 0:
                    tabGroup.check(R.id.tab_contacts);
                    break;
                case 1:
                    tabGroup.check(R.id.tab_recents);
                    break;
                case 2:
                    tabGroup.check(R.id.tab_dialpad);
                    break;
                default:
                    break;
            }

            // Showing recents counts as seeing missed calls, so their notification is stopped.
            if (position == 1) {
                MissedCallNotifier.stop(); // Clear mission call notify
            }

            postTabEvent();
            // Each tab has its own menu items, so the menu is rebuilt on every page change.
            invalidateOptionsMenu();

            if (isDrawerOpen()) {
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        onSearchRequested();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        setTabNavigation(false);

        // Leaving search: the position is read before the adapter returns to three pages, then set
        // again without animation.
        int currentTab = getCurrentTab();
        pagerAdapter.setSingleMode(false);
        viewPager.setCurrentItem(currentTab, false);

        contactsFragment.setSearchMode(false);
        invalidateOptionsMenu();

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke in the search view filters the contacts list.
        contactsFragment.filterContacts(newText);
        return true;
    }

    //  LoginStateListener

    @Override
    public void onRegStateChanged(int state, int errcode) {
        // The drawer list is refreshed on every registration change, whatever the state.
        drawerAdapter.notifyDataSetChanged();

        // State 2 announces a login; state 0 maps the error code to a message resource. For
        // example errcode 57605 shows login_error_timeout, and an unknown code shows the plain
        // logged-out message. Other states only refresh the drawer.
        switch (state) {
            case 2:
                Toast.makeText(this, getString(R.string.logined), Toast.LENGTH_SHORT).show();
                break;

            case 0:
                if (errcode == 57602) {
                    Toast.makeText(this, R.string.login_error_send_msg, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57603) {
                    Toast.makeText(this, R.string.login_error_auth_fail, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57604) {
                    Toast.makeText(this, R.string.login_error_invalid_user, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57605) {
                    Toast.makeText(this, R.string.login_error_timeout, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57606) {
                    Toast.makeText(this, R.string.login_error_srv_busy, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57607) {
                    Toast.makeText(this, R.string.login_error_not_reach, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57608) {
                    Toast.makeText(this, R.string.login_error_srv_forbidden, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57609) {
                    Toast.makeText(this, R.string.login_error_srv_unavailable, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57610) {
                    Toast.makeText(this, R.string.login_error_dns_qry, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57611) {
                    Toast.makeText(this, R.string.login_error_network, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57612) {
                    Toast.makeText(this, R.string.login_error_deactive, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57614) {
                    Toast.makeText(this, R.string.login_error_internal, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57616) {
                    Toast.makeText(this, R.string.login_error_rejected, Toast.LENGTH_SHORT).show();
                } else if (errcode == 57800) {
                    Toast.makeText(this, R.string.login_error_other, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.logouted, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoggedOut() {

    }


    @Override
    public void onSimReadyChanged(boolean ready) {
        // SIM readiness drives registration: log in when a SIM becomes ready and we are not
        // registered, log out when it goes away while registered.
        if (ready) {
            if (!LoginManager.isRegistered()) {
                LoginManager.login();
            }
        } else {
            if (LoginManager.isRegistered()) {
                LoginManager.logout();
            }
        }
    }

    @Override
    public void onSimStateChanged(int state) {

    }

    /**
     * Contact item on click listener
     *
     * @param view The clicked view
     */
    public void onClickedContact(View view) {
        // Click handler called with the clicked view; it passes the view to the contacts fragment.
        contactsFragment.onClickedContact(view);
    }

    @SuppressLint("InlinedApi")
    private void setupViews() {
        logStep("loading");

        final ActionBar actionBar = getSupportActionBar();

        tabGroup = (RadioGroup) findViewById(R.id.cstm_tab);
        tabGroup.setOnCheckedChangeListener(this);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed until the delayed step below unlocks it two seconds later.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The forwarder reads the drawerToggle field when each event arrives, so it may be set
        // before the toggle exists; the setDrawerListener call further down installs the toggle
        // itself.
        drawerLayout.setDrawerListener(new DrawerToggleForwarder());
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_label, R.string.app_label) {
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
        };

        drawerAdapter = new DrawerAdapter(this, drawerLayout);
        drawerList.setAdapter(drawerAdapter);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerTitle(Gravity.START, getString(R.string.app_label));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 3 with three pages keeps every fragment instantiated, so switching tabs only
        // shows and hides them.
        viewPager.setOffscreenPageLimit(3);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After a recreation the fragment manager may still hold the fragments; they are found by
        // tag so no duplicates are added.
        contactsFragment = (ContactsFragment) fragmentManager.findFragmentByTag("tab-pager-contacts");
        recentsFragment = (RecentsFragment) fragmentManager.findFragmentByTag("tab-pager-recents");
        keypadFragment = (DialpadFragment) fragmentManager.findFragmentByTag("tab-pager-keypad");

        // Only recents is checked, and all three are then created together, so the code assumes
        // the three tags are present or absent together.
        if (recentsFragment == null) {
            recentsFragment = new RecentsFragment();
            contactsFragment = new ContactsFragment();
            keypadFragment = new DialpadFragment();

            transaction.add(R.id.view_pager, contactsFragment, "tab-pager-contacts");
            transaction.add(R.id.view_pager, recentsFragment, "tab-pager-recents");
            transaction.add(R.id.view_pager, keypadFragment, "tab-pager-keypad");
        }

        fragments.add(contactsFragment);
        fragments.add(recentsFragment);
        fragments.add(keypadFragment);

        // Order in the list sets the page index: contacts 0, recents 1, dialpad 2, which the rest
        // of this class relies on.
        pagerAdapter = new MainAdapter(getFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Executing the pending add right away attaches the fragments before the pager shows and
        // hides them through its own transactions.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        // Runs two seconds after setup on this thread's looper: shows the action bar, unlocks the
        // drawer, refreshes the dialpad call buttons and, if MtcProf reports no user profiles,
        // opens the account login screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }

                actionBar.show();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                keypadFragment.refreshCallButtons();

                if (MtcProf.Mtc_ProfGetUserSize() == 0) {
                    Intent intent = new Intent(getBaseContext(), AccountLoginActivity.class);

                    startActivity(intent);
                }
            }
        }, 2000);

        logStep("loaded");
    }

    private boolean isDrawerOpen() {
        // Needs drawerLayout and drawerList to be set; callers check for the UI first.
        return drawerLayout.isDrawerOpen(drawerList);
    }

    private void setTabNavigation(boolean isFolded) {
        // Uses the framework action bar, not the support bar used in setupViews; tabs mode when
        // not folded.
        android.app.ActionBar actionBar = getActionBar();

        actionBar.setNavigationMode(isFolded ?
                android.app.ActionBar.NAVIGATION_MODE_STANDARD : android.app.ActionBar.NAVIGATION_MODE_TABS);
    }

    private int getCurrentTab() {
        // Falls back to 0 (contacts) when the UI has not been built.
        return (viewPager != null) ? viewPager.getCurrentItem() : 0;
    }

    private void logStep(String message) {
        LogUtils.printLog(TAG, message);
    }

    private String getSdkErrorMessage(int code) {
        String msg = "";
        // Maps SDK and licence result codes to message strings; any code not listed gives an empty
        // message.
        switch (code) {
            case 901:
                msg = "SDK初始化成功";
                break;
            case 1:
                msg = "接口调用失败";
                break;
            case -901:
                msg = "设备CPU不支持";
                break;
            case -903:
                msg = "SDK文件夹创建失败";
                break;
            case -904:
                msg = "SO库加载出错";
                break;
            case -902:
                msg = "license过期";
                break;
            case -906:
                msg = "license下载失败";
                break;
            case -907:
                msg = "获取Device ID失败";
                break;
            case -905:
                msg = "SDK初始化失败";
                break;
        }
        return msg;
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Every alert here reports a fatal state, so OK closes the activity.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void showProgress(String title, String message) {
        // A second call while the dialog is showing is ignored.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, title, message);
            progressDialog.setCancelable(true);
            // Cancelling the licence download ends the whole process instead of leaving an
            // activity with no UI.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void postTabEvent() {
        // Event value 1 means recents is on screen, 0 any other tab.
        if (viewPager.getCurrentItem() == 1) {
            EventBus.getDefault().post(new MissedCallEvent(1));
        } else {
            EventBus.getDefault().post(new MissedCallEvent(0));
        }
    }

    /**
     * Passes every drawer event to whatever drawerToggle holds at that moment.
     */
    private class DrawerToggleForwarder implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View view) {
            drawerToggle.onDrawerOpened(view);
        }

        @Override
        public void onDrawerClosed(View view) {
            drawerToggle.onDrawerClosed(view);
        }

        @Override
        public void onDrawerSlide(View view, float v) {
            drawerToggle.onDrawerSlide(view, v);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }
}
