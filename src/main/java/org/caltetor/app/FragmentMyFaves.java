/*
 * Abstract base for a favourites-style screen that declares its bound views: a search card with a
 * text field, mode and manage-queue buttons, an app bar, a list and a refresh layout. Subclasses
 * must supply the two click handlers, which the binding class attaches to btnMode and
 * btnManageQueue, along with the refresh and shiur-action callbacks from the interfaces.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

import org.caltetor.app.flex.FlexItemShiur;

public abstract class FragmentMyFaves extends AppFragment implements SwipeRefreshLayout.OnRefreshListener, FlexItemShiur.ShiurActionListener {
    @BindView(R.id.etSearchQuery)
    TextInputEditText etSearchQuery;

    @BindView(R.id.cardSearch)
    CardView cardSearch;

    @BindView(R.id.btnManageQueue)
    Button btnManageQueue;

    @BindView(R.id.btnMode)
    Button btnMode;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.layBelowAppBar)
    CardView layBelowAppBar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Declared without ids here, but the binding class calls it from the btnMode click listener.
     */
    @OnClick
    abstract void onModeClicked(View v);

    @OnClick
    abstract void onManageQueueClicked(View v);
}
