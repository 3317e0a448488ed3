/*
 * Builds a shows screen: a refreshable list of sub-categories under a header that holds a looping
 * pager of dynamic leads and a localized title. HomePresenter drives it through the HomeView
 * callbacks. showDynamicLeads swaps in a new pager adapter, and showLeads creates the category
 * adapter on the first response and then only replaces its data. A pull to refresh with reLoad set
 * asks the presenter to load leads again. Taps on a lead or a category open the matching screen.
 * onViewReady must run before any presenter callback, because it creates headerAdapter and
 * viewPager, which those callbacks dereference.
 */
package com.garlavo.etn.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.AppDynamicLead;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.HomePresenter;
import com.garlavo.etn.presenter.HomeView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.AppCategoryProgramsResponse;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.etn.ui.adapter.CategoryAdapter;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.etn.ui.widget.GalleryDotsView;
import com.garlavo.etn.ui.widget.LoopViewPager;
import com.garlavo.headerrecyclerview.composite.LoadingCompositeCallback;
import com.garlavo.headerrecyclerview.composite.LoadingRecyclerComposite;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSProgram;

import java.util.HashMap;
import java.util.List;

public class ShowsFragment extends MVPBaseFragment implements HomeView {

    /**
     * Wraps the recycler view, its refresh gesture and its loading, content and message states.
     * The header and the category adapter are both attached to it.
     */
    private LoadingRecyclerComposite headerAdapter;

    private LoopViewPager viewPager;

    private TextView categoryNameView;

    /**
     * Stays null until the first showLeads call, which is how that method decides between creating
     * the adapter and updating it.
     */
    private CategoryAdapter subCategoryAdapter;

    /**
     * Wraps the whole lead pager so it can be hidden when there are no leads to show.
     */
    private View pagerContainer;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to buildPresenter, so a subclass can supply its own HomePresenter by
        // overriding that method alone.
        return buildPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shows, container, false);
    }

    protected HomePresenter buildPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        // refreshListener is a field initializer, so it is already non-null when the view becomes
        // ready.
        headerAdapter = new LoadingRecyclerComposite(rootView, refreshListener);
        // The recycler view is passed as parent only so the header gets the right layout params;
        // attachHeader adds it afterwards.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_shows, headerAdapter.getRecyclerView(), false);
        pagerContainer = headerView.findViewById(R.id.container_view_pager);
        viewPager = (LoopViewPager) headerView.findViewById(R.id.view_pager_cyclic);
        GalleryDotsView dotsView = (GalleryDotsView) headerView.findViewById(R.id.pager_dots);
        // Links the dots indicator to the pager so it can track the current page.
        viewPager.setDotsView(dotsView);
        categoryNameView = (TextView) headerView.findViewById(R.id.tv_category_name);
        categoryNameView.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
        categoryNameView.setText(ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.live.shows"));
        headerAdapter.attachHeader(headerView);
    }

    /**
     * A refresh with reLoad false does nothing; only a reload triggers loadLeads.
     */
    private final LoadingCompositeCallback refreshListener = new LoadingCompositeCallback() {
        @Override
        public void onRefresh(boolean reLoad) {
            if (reLoad) {
                ((HomePresenter) getPresenter()).loadLeads();
            }
        }
    };

    /**
     * Caches the title and image views of one pager page. As an inner class it can pass the
     * fragment to Glide, which ties the image load to the fragment's lifecycle.
     */
    public class DynamicLeadHolder {

        private TextView titleView;

        private ImageView imageView;

        public DynamicLeadHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_dl);
            titleView.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
            imageView = (ImageView) view.findViewById(R.id.dl_img);
        }

        /**
         * A null lead leaves the views as they are. Otherwise the image URL is built from the
         * "nl.image.path.dl" template, filled with the lead id as imgName and the device image
         * type.
         */
        public void bind(NLSDynamicLead dl) {
            if (dl != null) {
                titleView.setText(dl.getTitle());
                HashMap<String, String> pars = new HashMap<>();
                pars.put("imgName", String.valueOf(dl.getId()));
                pars.put("deviceType", DeviceManager.NLDevices.getImageUrlTpye());
                String url = ConfigurationAccess.getUrl("nl.image.path.dl", ConfigurationAccess.ParamsFactory.create(pars));

                Glide.with(ShowsFragment.this)
                        .load(url)
                        .placeholder(DeviceManager.NLDevices.isPhone() ? R.drawable.default_img_h_phone : R.drawable.default_img_h_dl)
                        .dontAnimate()
                        .centerCrop()
                        .into(imageView);
            }
        }
    }

    /**
     * Builds one page per lead. Pages are created fresh for each position and are not reused.
     */
    public class DynamicLeadPagerAdapter extends PagerAdapter {

        private List<NLSDynamicLead> dynamicLeads;

        private View.OnClickListener itemClickListener;

        public DynamicLeadPagerAdapter(List<NLSDynamicLead> dynamicLeads) {
            this.dynamicLeads = dynamicLeads;
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return dynamicLeads != null ? dynamicLeads.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, instead of keeping stale views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // convertView is always null here, so every instantiated page inflates a new layout.
            final View view = getView(position, null, container);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return view == object;
        }

        public NLSDynamicLead getItem(int pos) {
            // Returns null for a null list or for a position at or past the end of the list.
            return dynamicLeads != null && pos < dynamicLeads.size() ? dynamicLeads.get(pos) : null;
        }

        /**
         * The holder travels on the view's tag. The lead is stored on the image under R.id.tag_dl,
         * which is where the click listener reads it back.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DynamicLeadHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_dl_gallery, parent, false);
                holder = new DynamicLeadHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DynamicLeadHolder) convertView.getTag();
            }

            if (itemClickListener != null) {
                // A single listener instance is shared by all pages; it tells leads apart by the
                // tag set on the next line.
                holder.imageView.setOnClickListener(itemClickListener);
            }
            holder.imageView.setTag(R.id.tag_dl, getItem(position));

            holder.bind(getItem(position));

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Skip updates while the fragment is not attached to an activity
            if (isAdded() && getActivity() != null) {
                super.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showLoading() {
        // Turns off pull to refresh, clears the loading indicator and shows the content area.
        headerAdapter.setRefreshEnabled(false);
        headerAdapter.setLoading(false);
        headerAdapter.setContentShown(true);
    }

    @Override
    public void showError(String message) {
        headerAdapter.showMessage(message);
    }

    @Override
    public void showDynamicLeads(List<NLSDynamicLead> leads) {
        // An empty or null list hides the pager container. The adapter is still built below, so
        // the pager gets an adapter with zero pages.
        if (leads == null || leads.size() == 0) {
            if (pagerContainer != null) {
                pagerContainer.setVisibility(View.GONE);
            }
        } else if (pagerContainer != null) {
            pagerContainer.setVisibility(View.VISIBLE);
        }

        // Each call replaces the pager's adapter and click listener.
        DynamicLeadPagerAdapter dlViewpaperAdapter = new DynamicLeadPagerAdapter(leads);
        dlViewpaperAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NLSDynamicLead dl = (NLSDynamicLead) v.getTag(R.id.tag_dl);

                // Type 1 opens program detail, 2 opens a link, 3 goes through the subscribe check
                // and 6 opens a category. Any other type is ignored.
                switch (dl.getType()) {
                    case 1:
                        openProgramDetail(dl);
                        break;
                    case 2:
                        openLink(dl);
                        break;
                    case 3:
                        handleSubscribeLead(dl);
                        break;
                    case 6:
                        handleCategoryLead(dl);
                        break;
                    default:
                        break;
                }
            }
        });
        viewPager.setAdapter(dlViewpaperAdapter);
    }

    private void handleCategoryLead(NLSDynamicLead dl) {
        // Only an AppDynamicLead carries a category; other lead instances do nothing.
        if (dl instanceof AppDynamicLead) {
            final NLSCategory category = ((AppDynamicLead)dl).getCategory();
            openCategory(category);
        }
    }

    private void handleSubscribeLead(NLSDynamicLead dl) {
        // With a stored token, the subscribe screen opens only when the user has neither a
        // subscription nor VIP status; users who already have access get no screen. Without a
        // token, the landing page opens instead.
        if (AccessManager.NLAccess.hasStoredToken()) {
            if (!AccessManager.NLAccess.hasSubscription() && !AccessManager.NLAccess.isVip()) {
                SubscribeActivity.start(getActivity(), 100, false);
            }
        } else {
            LandingPageActivity.start(getContext());
        }
    }

    /**
     * A lead without a program is ignored. Otherwise a phone or tablet detail fragment receives
     * the program under the "program" argument key, and it is shown in SecondActivity titled with
     * the program name.
     */
    private void openProgramDetail(NLSDynamicLead item) {
        final NLSProgram program = item.getProgram();
        if (program != null) {
            Fragment detailFragment;

            if (DeviceManager.NLDevices.isPhone()) {
                detailFragment = new ProgramDetailFragmentPhone();
            } else {
                detailFragment = new ProgramDetailFragmentTablet();
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("program", program);
            detailFragment.setArguments(bundle);

            SecondActivity.launch(getActivity(), detailFragment, program.getName());
        }
    }

    private void openLink(NLSDynamicLead item) {
        String link = item.getLink();
        // Null or empty links are ignored.
        if (link != null && !link.isEmpty()) {
            // Links that do not start with "http" (which also covers "https") are treated as
            // relative and prefixed with the "nl.service.app" base URL. For example, "/news"
            // becomes that base followed by "/news".
            if (!link.startsWith("http")) {
                link = ConfigurationAccess.getUrl("nl.service.app") + link;
            }

            ActivityUtils.openUrlWithTitle(getActivity(), link, item.getTitle());
        }
    }

    @Override
    public void showLeads(AppCategoryProgramsResponse response) {
        // The first response creates the category adapter and attaches it; later responses only
        // hand the new sub-category list to the existing adapter.
        if (subCategoryAdapter == null) {
            setupSubCategories(response);
        }else {
            subCategoryAdapter.setData(response.getSubCategories());
        }
    }

    private void setupSubCategories(AppCategoryProgramsResponse response) {
        subCategoryAdapter = new CategoryAdapter(getActivity(), response.getSubCategories());
        headerAdapter.setAdapter(subCategoryAdapter);
        // Each category row carries its NLSCategory under R.id.tag_item, and the listener reads it
        // back from there on click.
        subCategoryAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NLSCategory category = (NLSCategory) v.getTag(R.id.tag_item);
                openCategory(category);
            }
        });
    }

    private void openCategory(NLSCategory category) {
        // A null category is ignored. Otherwise the category is passed to CategoryProgramActivity
        // as the "category" extra.
        if (category != null) {
            Intent intent = new Intent(getActivity(), CategoryProgramActivity.class);
            intent.putExtra("category", category);
            startActivity(intent);
        }
    }

    /**
     * Has an empty body and is reached only through message 0 on the handler below.
     */
    public void onRefresh() {
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onRefresh();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected String getPageName() {
        // Supplies the tracking screen name for this page.
        return TrackingParams.ScreenName.SHOWS.label;
    }
}
