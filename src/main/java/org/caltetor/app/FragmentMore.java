/*
 * Builds the static "More" menu as a list of clickable rows, each wired to a private method. Those
 * methods push another fragment, open a web page, start the recording activity, compose a support
 * email, or log out. The rows are built only once, when the adapter is still null, and the
 * recording rows appear only for certain stored roles. Swipe-to-refresh is switched off because
 * the list never reloads.
 */
package org.caltetor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.BuildInfo;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.util.IntentUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

import org.caltetor.app.flex.FlexItemSimpleClickable;

public class FragmentMore extends AppFragment {

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Kept on the fragment so a recreated view reuses it. Because setupItems runs only while this
     * is null, the role check is made once per fragment instance.
     */
    protected FlexibleAdapter<IFlexible> adapter;

    private void setupItems() {
        ArrayList<IFlexible> flexItems = new ArrayList<>();

        // Roles are a single stored string matched by substring. For example, "admin,uploader"
        // adds the two recording rows ahead of Account, while null or "listener" makes Account the
        // first row.
        String roles = getApp().getPrefs().permsPref.get();
        if (roles != null && (roles.contains("uploader") || roles.contains("shiurOnly"))) {
            FlexItemSimpleClickable recordItem = new FlexItemSimpleClickable("Record a Shiur");
            recordItem.setClickListener((v) -> openRecording());
            flexItems.add(recordItem);

            FlexItemSimpleClickable savedRecordingsItem = new FlexItemSimpleClickable("Saved Recordings");
            savedRecordingsItem.setClickListener((v) -> openSavedRecordings());
            flexItems.add(savedRecordingsItem);
        }

        FlexItemSimpleClickable accountItem = new FlexItemSimpleClickable("Account");
        accountItem.setClickListener((v) -> openProfile());
        flexItems.add(accountItem);

        FlexItemSimpleClickable settingsItem = new FlexItemSimpleClickable("Settings");
        settingsItem.setClickListener((v) -> openSettings());
        flexItems.add(settingsItem);

        FlexItemSimpleClickable aboutItem = new FlexItemSimpleClickable("About Ezra \u05d6\"\u05dc and Leah \u05e9\u05ea\u05d7\u05d9' Stern");
        aboutItem.setClickListener((v) -> openAbout());
        flexItems.add(aboutItem);

        FlexItemSimpleClickable contactItem = new FlexItemSimpleClickable("Contact Us");
        contactItem.setClickListener((v) -> contactUs());
        flexItems.add(contactItem);

        FlexItemSimpleClickable donateItem = new FlexItemSimpleClickable("Donate");
        donateItem.setClickListener((v) -> openDonate());
        flexItems.add(donateItem);

        FlexItemSimpleClickable logoutItem = new FlexItemSimpleClickable("Logout");
        logoutItem.setClickListener((v) -> logout());
        flexItems.add(logoutItem);

        // No listeners are given to the adapter itself, since each row carries its own click
        // listener.
        adapter = new FlexibleAdapter<>(flexItems);
        recyclerView.setAdapter(adapter);
    }

    private void openAbout() {
        navigateForward(FragmentAbout.newInstance());
    }

    private void openProfile() {
        // The Account row opens a fixed web page through IntentUtils rather than a screen inside
        // the app.
        IntentUtils.openUrl(getContext(), "https://www.lectures.example/users/profile.cfm");
    }

    private void contactUs() {
        // For a device with SDK_INT 33, the second field reads "OS Version = 33". The first field
        // is "Android " followed by BuildInfo.versionName.
        String version = String.format("Support Information: [App Version = %s, OS Version = %s]", "Android " + BuildInfo.versionName, Integer.toString(Build.VERSION.SDK_INT));
        String lineSeparator = System.getProperty("line.separator");
        // The body is the support line, a blank line, and then "Message:  " followed by a line
        // break, using the platform's line separator.
        IntentUtils.sendEmail(getContext(), "office@lectures.example", "Contact us", version + lineSeparator + lineSeparator + "Message:  " + lineSeparator);
    }

    private void openDonate() {
        IntentUtils.openUrl(getContext(), "http://donate.example/s/1739/index.aspx?sid=1739&gid=4&pgid=1038");
    }

    private void openSettings() {
        navigateForward(FragmentSettings.newInstance());
    }

    private void openRecording() {
        // Recording runs as its own Activity rather than as a fragment pushed with
        // navigateForward.
        startActivity(new Intent(getContext(), ActivityRecording.class));
    }

    private void openSavedRecordings() {
        navigateForward(SavedRecordingsFragment.newInstance());
    }

    private void logout() {
        // Logging out hands control to the application's login redirect with the navigation
        // activity and a null second argument.
        getApp().redirectToLogin(getNavActivity(), null);
    }

    public static FragmentMore newInstance() {
        return new FragmentMore();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        FlexibleItemDecoration decoration = new FlexibleItemDecoration(recyclerView.getContext());
        // Dividers are drawn only between rows of the row_browse_item layout.
        decoration.withDivider(R.drawable.divider, R.layout.row_browse_item);
        decoration.withDrawDividerOnLastItem(true);
        recyclerView.addItemDecoration(decoration);

        // On a recreated view the existing adapter is attached to the new RecyclerView. On first
        // creation setupItems attaches it instead.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupRecyclerView();

        setScreenInfo(true, "More");
        // The toolbar title and the analytics label come from the same string resource.
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.setNavigationIcon(null);
        // Disabled because the rows are fixed and nothing is fetched.
        swipeRefreshLayout.setEnabled(false);

        // Skipped when the adapter survived from an earlier view, so the rows are not built twice.
        if (adapter == null) {
            setupItems();
        }
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        // Requires a non-null context, since it is called with getContext() and dereferenced
        // directly.
        return context.getString(R.string.title_more);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButterKnife(view);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentMore";
    }
}
