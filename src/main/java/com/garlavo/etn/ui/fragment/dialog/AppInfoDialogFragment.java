package com.garlavo.etn.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.ApplicationInfoManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.adapter.base.BaseItemAdapter;
import com.garlavo.etn.ui.adapter.base.ViewHolder;
import com.garlavo.headerrecyclerview.composite.HeaderRecyclerView;

/**
 * Dialog listing app info as name/value rows. Its footer holds a send-email button and a tappable
 * image that opens a configured URL. It also reports START/STOP page events for the app info
 * screen.
 */
public class AppInfoDialogFragment extends ETNBaseDialogFragment implements View.OnClickListener {

    private static final String TAG = AppInfoDialogFragment.class.getSimpleName();
    
    private AppInfoAdapter mAdapter;
    private View mFooterView;
    private Button mBtnSend;
    private ImageView mPoweredByNLImage;

    /**
     * The title goes into the arguments bundle, which Android restores when the fragment is
     * recreated. onCreateDialog reads it back under the same "title" key.
     */
    public static AppInfoDialogFragment newInstance(final String title) {
        final AppInfoDialogFragment fragment = new AppInfoDialogFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This assumes the fragment was built through newInstance. Otherwise getArguments()
        // returns null.
        final String title = getArguments().getString("title");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appinfo_etn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        super.show(fragmentManager, s);
    }

    private void initViews(View view) {
        HeaderRecyclerView listView = (HeaderRecyclerView) view.findViewById(R.id.list_view);
        mAdapter = new AppInfoAdapter();
        // The list is passed only so the footer gets matching layout params. With attachToRoot
        // false, the footer is not added to the list here.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_appinfo_footor, listView, false);
        mBtnSend = (Button) mFooterView.findViewById(R.id.btn_send);
        mPoweredByNLImage = (ImageView) mFooterView.findViewById(R.id.poweredbynl);
        listView.addFooter(mFooterView);
        listView.setAdapter(mAdapter);
        mBtnSend.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.sentusemail"));
        mBtnSend.setOnClickListener(this);
        mPoweredByNLImage.setOnClickListener(this);
        // The send button is shown only when a recipient is configured under "email.to".
        String emailTo = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.info", "email.to");
        if (TextUtils.isEmpty(emailTo)) {
            mBtnSend.setVisibility(View.GONE);
        } else {
            mBtnSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_send:
                ApplicationInfoManager.sendEmail(getActivity());
                break;
            case R.id.poweredbynl:
                // Without a configured URL, tapping the image does nothing.
                String nlUrl = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.info", "nlurl");
                if (!TextUtils.isEmpty(nlUrl) && nlUrl != null){
                    ActivityUtils.openUrl(getActivity(), nlUrl);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page events are sent only while the fragment's user-visible hint is true and the page
        // name is non-empty.
        if (getUserVisibleHint()) {
            final String page = getPageName();
            if(!TextUtils.isEmpty(page)) {
                NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", page));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            final String page = getPageName();
            if(!TextUtils.isEmpty(page)) {
                NLTracking.getInstance().track(new NLTrackingPageParams(null, "STOP", page));
            }
        }
    }

    private String getPageName(){
        return TrackingParams.ScreenName.APP_INFO.label;
    }

    /**
     * The item list is fetched once, when the adapter is constructed. That happens in initViews,
     * after the view exists, so getActivity() is available.
     */
    private class AppInfoAdapter extends BaseItemAdapter<ApplicationInfoManager.AppInfo> {

        public AppInfoAdapter() {
            super(getActivity(),
                    ApplicationInfoManager.getInstance(getActivity()).getAppInfo(),
                    R.layout.comp_appinfo_item);
        }

        @Override
        public void bindItem(ViewHolder holder, ApplicationInfoManager.AppInfo inf) {
            holder.setText(R.id.name, inf.getName());
            holder.setText(R.id.value, inf.getValue());
        }

        @Override
        public void initViewHolder(final ViewHolder holder) {
            // The typeface is set once per holder rather than on every bind, because it does not
            // change between items.
            super.initViewHolder(holder);
            ((TextView) holder.getView(R.id.name)).setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
            ((TextView) holder.getView(R.id.value)).setTypeface(TypefaceManager.NLTypeface.getDefaultNormal());
        }
    }
}
