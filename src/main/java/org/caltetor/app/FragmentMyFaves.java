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

/**
 * Abstract base that declares the bound views and two click handlers. Subclasses supply the
 * handlers, and the binding wires them to btnMode and btnManageQueue.
 */
public abstract class FragmentMyFaves extends AppFragment implements SwipeRefreshLayout.OnRefreshListener, FlexItemShiur.ShiurActionListener {
    @BindView
    TextInputEditText etSearchQuery;

    @BindView
    CardView cardSearch;

    @BindView
    Button btnManageQueue;

    @BindView
    Button btnMode;

    @BindView
    ConstraintLayout constraintLayout;

    @BindView
    AppBarLayout appBarLayout;

    @BindView
    Toolbar toolbar;

    @BindView
    CardView layBelowAppBar;

    @BindView
    RecyclerView recyclerView;

    @BindView
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Package-private so the binding class in the same package can call it.
     */
    @OnClick
    abstract void onModeClicked(View v);

    @OnClick
    abstract void onManageQueueClicked(View v);
}
