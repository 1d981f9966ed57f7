/*
 * Shows a fixed list of shiurs handed over at creation, with the fragment itself acting as the
 * action listener of every row. newInstance stores the title and the list as JSON in the
 * arguments, and readArguments restores them. onRefresh passes the list to setData and disables
 * refresh. An opened shiur leads to its details screen, and an unavailable one goes to
 * ViewUtils.openDocument.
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

import org.caltetor.app.flex.FlexItemShiur;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.GsonUtil;

public class PreloadedShiursFragment extends AbstractFragmentBrowse<ArrayList<Shiur>> implements FlexItemShiur.ShiurActionListener {
    private String title;
    private ArrayList<Shiur> shiurs;

    public static PreloadedShiursFragment newInstance(String title, ArrayList<Shiur> shiurs) {
        PreloadedShiursFragment fragment = new PreloadedShiursFragment();
        ArgsBuilder argumentBuilder = fragment.argsBuilder();
        argumentBuilder.putString("title", title);
        // The list is stored under "items", not "shiurs"; readArguments must read the same key.
        argumentBuilder.putString("items", GsonUtil.toJson(shiurs));
        return argumentBuilder.build();
    }


    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        title = args.getString("title");
        shiurs = GsonUtil.fetchList(Shiur.class, args.getString("items"));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Shiur> data) {
        List<IFlexible> items = new ArrayList<>();
        for (Shiur shiur : data) {
            FlexItemShiur item = new FlexItemShiur(shiur);
            // Every row reports back to this fragment, which is why the class implements
            // ShiurActionListener.
            item.withActionListener(this);
            items.add(item);
        }


        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onShiurOpened(@NonNull Shiur shiur) {
        // Passes id, title, the text from getDurationText and the date to the details screen.
        navigateForward(FragmentShiurDetails.newInstance(shiur.id, shiur.title, shiur.getDurationText(), shiur.date));
    }

    @Override
    public void onShiurUnavailable(@NonNull Shiur shiur) {
        ViewUtils.openDocument(getContext(), this, shiur);
    }

    @Override
    public void onRefresh() {
        // No request is made; the restored list is shown and refresh is turned off.
        setData(shiurs);
        setLoading(false);
        setRefreshEnabled(false);
    }



    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloaded";
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
