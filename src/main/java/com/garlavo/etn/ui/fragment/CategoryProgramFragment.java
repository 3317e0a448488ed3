package com.garlavo.etn.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ProgramUtils;
import com.garlavo.etn.presenter.CategoryProgramsPresenter;
import com.garlavo.etn.presenter.CategoryProgramsView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.adapter.CategoryAdapter;
import com.garlavo.etn.ui.adapter.CategoryHorizontalAdapter;
import com.garlavo.etn.ui.adapter.CategoryProgramAdapter;
import com.garlavo.etn.ui.adapter.base.BaseItemAdapter;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.widget.FixedImageView;
import com.garlavo.headerrecyclerview.composite.LoadingCompositeCallback;
import com.garlavo.headerrecyclerview.composite.LoadingRecyclerComposite;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSCategoryProgramsResponse;

import java.util.List;

public class CategoryProgramFragment extends MVPBaseFragment implements CategoryProgramsView {

    NLSCategory category;
    TextView titleView;
    TextView descriptionView;
    FixedImageView sponsorImage;
    private LoadingRecyclerComposite compositeAdapter;
    private BaseItemAdapter adapter;
    private TextView episodesView;

    private final LoadingCompositeCallback refreshListener = new LoadingCompositeCallback() {
        @Override
        public void onRefresh(boolean reload) {
            if (reload) {
                ((CategoryProgramsPresenter)getPresenter()).loadCategoryPrograms(category.getSeoName());
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return createCategoryProgramsPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (NLSCategory) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_program, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CategoryProgramsPresenter)getPresenter()).loadCategoryPrograms(category.getSeoName());
    }

    protected CategoryProgramsPresenter createCategoryProgramsPresenter() {
        return new CategoryProgramsPresenter();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        compositeAdapter = new LoadingRecyclerComposite(view, refreshListener);
        initHeader(view);
    }

    protected void initHeader(View view) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_category_program, compositeAdapter.getRecyclerView(), false);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        descriptionView = (TextView) header.findViewById(R.id.tv_des);
        sponsorImage = (FixedImageView) header.findViewById(R.id.iv_sponsor);
        episodesView = (TextView) header.findViewById(R.id.tv_episodes);
        setupHeaderViews();
        compositeAdapter.attachHeader(header);
    }

    protected void setupHeaderViews() {
        descriptionView.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        titleView.setTypeface(TypefaceManager.NLTypeface.getDefaultBold());
        episodesView.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
        ProgramUtils.loadSponsorImage(sponsorImage, this);
        titleView.setText(category.getName());
        episodesView.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.shows.episodes"));
    }

    @Override
    public void showLoading() {
        compositeAdapter.setLoading(true);
    }

    @Override
    public void hideLoading() {
        compositeAdapter.setLoading(false);
        compositeAdapter.hideMessage();
        compositeAdapter.setRefreshEnabled(true);
    }

    @Override
    public void showError(String volleyErrorLocaleMsg) {
        compositeAdapter.showMessage(volleyErrorLocaleMsg);
    }

    @Override
    public void showPrograms(NLSCategoryProgramsResponse response) {
        descriptionView.setText(response.getDescription());
        List<NLSCategory> subCategories = response.getSubCategories();
        List<NLSProgram> programs = response.getPrograms();
        if (subCategories != null && subCategories.size() > 0) {
            showSubCategories(response);
        } else if (programs != null && programs.size() > 0) {
            showProgramList(response);
        }
    }

    private void showProgramList(NLSCategoryProgramsResponse response) {
        adapter = new CategoryProgramAdapter(getActivity(), response.getPrograms(), category);
        compositeAdapter.setAdapter(adapter);
        ((CategoryProgramAdapter)adapter).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgramClicked(v);
            }
        });
    }

    private void onProgramClicked(View v) {
        NLSProgram program = (NLSProgram) v.getTag(R.id.tag_item);
        if(program != null) {
            Fragment fragment;
            if(DeviceManager.NLDevices.isPhone()) {
                fragment = new ProgramDetailFragmentPhone();
            } else {
                fragment = new ProgramDetailFragmentTablet();
            }

            Bundle args = new Bundle();
            args.putSerializable("category", category);
            args.putSerializable("program", program);
            fragment.setArguments(args);

            SecondActivity.launch(getActivity(), fragment, program.getName());
        }
    }

    private void showSubCategories(NLSCategoryProgramsResponse categoryProgramsResponse) {
        adapter = new CategoryHorizontalAdapter(getActivity(), categoryProgramsResponse.getSubCategories(), R.layout.item_sub_category);
        compositeAdapter.setAdapter(adapter);
        ((CategoryAdapter)adapter).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NLSCategory category = (NLSCategory) view.getTag(R.id.tag_item);
                if (category != null) {
                    Intent intent = new Intent(getActivity(), CategoryProgramActivity.class);
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return TrackingParams.ScreenName.SHOWS.label + "/Category: " + category.getId() + " " + category.getName();
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        super.onLoginStateChanged(login);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
