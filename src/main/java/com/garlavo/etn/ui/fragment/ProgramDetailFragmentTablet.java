/*
 * Reads the program and the category from the arguments in onCreate, builds the header and an
 * empty related list once the view is ready, then in onActivityCreated asks ProgramPresenter for
 * the full details and the related programs. The presenter answers through ProgramView:
 * showProgram fills the header texts, and showRelatedPrograms puts a new adapter on the list. A
 * click on a related row opens a new detail fragment, phone or tablet by device type, inside
 * SecondActivity with the same category.
 */
package com.garlavo.etn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.presenter.ProgramPresenter;
import com.garlavo.etn.presenter.ProgramView;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.adapter.SimpleProgramAdapter;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.widget.FixedImageView;
import com.garlavo.headerrecyclerview.composite.HeaderRecyclerView;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * A program's detail (argument "program", optional "category") with its related programs; a
 * related program opens its own detail.
 */
public class ProgramDetailFragmentTablet extends MVPBaseFragment<ProgramPresenter> implements ProgramView {

    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView detailView;
    protected TextView dateView;
    protected TextView relatedView;
    protected FixedImageView sponsorView;
    protected HeaderRecyclerView headerRecyclerView;

    private NLSProgram program;
    private NLSCategory category;

    @Override
    protected ProgramPresenter createPresenter() {
        return new ProgramPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a program, since onActivityCreated calls getId on it.
        program = (NLSProgram) getArguments().getSerializable("program");
        // The category is optional; without it the related label keeps the text from the layout.
        category = (NLSCategory) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_detail_tablet, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        headerRecyclerView = (HeaderRecyclerView) view.findViewById(R.id.list);
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initHeader(view);
        ProgramUtils.loadSponsorImage(sponsorView, this);
        // Shows the argument's data at once; the presenter's fuller detail later replaces it
        // through the same method.
        showProgram(program);
        // An empty list until the related programs come, so that a header added to the list shows.
        showRelatedPrograms(new ArrayList<NLSProgram>());
    }

    /**
     * Protected so a subclass with another header layout can bind its own views; once titleView is
     * set, showProgram uses the description, date, detail and related views without null checks.
     */
    protected void initHeader(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descriptionView = (TextView) view.findViewById(R.id.tv_des);
        detailView = (TextView) view.findViewById(R.id.tv_detail);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        relatedView = (TextView) view.findViewById(R.id.tv_related);
        sponsorView = (FixedImageView) view.findViewById(R.id.iv_sponsor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showLoading and hideLoading are empty in this class, so no indicator appears while
        // loading.
        showLoading();
        // Two independent requests; their answers may come in either order, since showProgram and
        // showRelatedPrograms touch separate views.
        getPresenter().loadProgramDetails(program);
        getPresenter().loadRelatedPrograms(program.getId());
    }

    @Override
    public void showProgram(NLSProgram program) {
        // Ignores a null program and an answer that arrives before onViewReady has bound the
        // header views.
        if (program == null || titleView == null) {
            return;
        }
        titleView.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        titleView.setText(program.getName());
        descriptionView.setText(program.getDescription());
        dateView.setText(ProgramUtils.formatProgramReleaseDate(program, false));
        detailView.setText(ProgramUtils.formatRuntime(program.getRuntime()));
        if (category != null) {
            relatedView.setText(category.getName());
        }
    }

    @Override
    public void showRelatedPrograms(List<NLSProgram> programs) {
        // A new adapter on each call, so the empty placeholder from onViewReady is replaced when
        // the real list arrives.
        SimpleProgramAdapter adapter = new SimpleProgramAdapter(getActivity(), programs, R.layout.item_program_shows);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program is read from the clicked row's tag_item tag; a row without that tag
                // is ignored.
                NLSProgram related = (NLSProgram) v.getTag(R.id.tag_item);
                if (related != null) {
                    Fragment fragment = DeviceManager.NLDevices.isPhone()
                            ? new ProgramDetailFragmentPhone() : new ProgramDetailFragmentTablet();
                    Bundle args = new Bundle();
                    args.putSerializable("program", related);
                    // The category is passed even when null, so the next detail shows the same
                    // label or keeps the layout text.
                    args.putSerializable("category", category);
                    fragment.setArguments(args);
                    SecondActivity.launch(getActivity(), fragment, related.getName());
                }
            }
        });
        headerRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * The error text goes into the related label and replaces the category name.
     */
    @Override
    public void showError(String msg) {
        if (relatedView != null) {
            relatedView.setText(msg);
        }
    }
}
