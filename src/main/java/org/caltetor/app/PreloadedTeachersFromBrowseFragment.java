/*
 * Shows a fixed list of teachers as rows labeled with full name and count, each opening a speaker
 * landing page. newInstance stores the title and the list as JSON in the arguments, and
 * readArguments restores them. onRefresh hands the list to setData and disables refresh rather
 * than making a request.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragment.TransitionFragment.ArgsBuilder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.GsonUtil;

public class PreloadedTeachersFromBrowseFragment extends AbstractFragmentBrowse<ArrayList<Teacher>> {
    private String title;
    private ArrayList<Teacher> items;

    public static PreloadedTeachersFromBrowseFragment newInstance(String title, ArrayList<Teacher> items) {
        PreloadedTeachersFromBrowseFragment fragment = new PreloadedTeachersFromBrowseFragment();
        ArgsBuilder argsBuilder = fragment.argsBuilder();
        argsBuilder.putString("title", title);
        argsBuilder.putString("items", GsonUtil.toJson(items));
        return argsBuilder.build();
    }


    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.title = args.getString("title");
        this.items = GsonUtil.fetchList(Teacher.class, args.getString("items"));
    }

    private void openSpeaker(Teacher teacher) {
        // The landing page type key is "speaker", with the teacher's id and full name and no image
        // URL.
        navigateForward(FragmentLandingPage.newInstance("speaker", teacher.id, teacher.getFullName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Teacher> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final Teacher teacher : data) {
            // Example: a teacher whose full name is "Name" with shiurCount 9 is shown as "Name
            // (9)"; Locale.US keeps the digits ASCII.
            final String label = String.format(Locale.US, "%s (%d)", teacher.getFullName(), teacher.shiurCount);
            FlexItemSimpleClickable flex = new FlexItemSimpleClickable(label);
            flex.setClickListener(v -> {
                openSpeaker(teacher);
            });
            items.add(flex);
        }


        // Created and attached on the first load only; later loads update the same adapter's data
        // set.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        // Shows the list restored in readArguments and ends loading at once, since nothing is
        // fetched.
        setData(items);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloadedTeachersFromBrowse";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
