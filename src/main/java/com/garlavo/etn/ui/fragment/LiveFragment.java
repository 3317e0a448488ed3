/*
 * Shows the live events held by LiveEventsManager in a HeaderRecyclerView through a
 * ProgramAdapter, and drives an inline player that sits in the host activity's layout. onCreate
 * builds the once-a-minute redraw timer and registers a receiver for "action_release_player".
 * onViewReady binds the list, player layout and ViewPager, shows the current events and subscribes
 * to refreshes, and onDestroy undoes each of these. Every refresh passes through showPrograms,
 * which either builds the adapter or hands the list to updatePrograms to decide whether the
 * playing stream must be released. Clicks and the adapter's auto-play callback both end in
 * playProgram on the shared PlayerInlineLayout, gated by access checks on the purchase type.
 */
package com.garlavo.etn.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.helper.RepeatingTimer;
import com.garlavo.etn.player.PlaybackLoader;
import com.garlavo.etn.player.PlayerInlineLayout;
import com.garlavo.etn.player.PlayerInlineListener;
import com.garlavo.etn.presenter.SimplePresenter;
import com.garlavo.etn.presenter.SimpleView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.adapter.ProgramAdapter;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.PlayerActivity;
import com.garlavo.etn.ui.fragment.base.MVPBaseFragment;
import com.garlavo.headerrecyclerview.composite.HeaderRecyclerView;
import com.garlavo.headerrecyclerview.composite.LoadingCompositeCallback;
import com.garlavo.headerrecyclerview.composite.NLLoadingLayout;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

/**
 * Implements InlineHolderListener so row attach and detach events reach the player listener, and
 * ArchiveAutoPlayListener so the adapter can hand over the row to auto-play.
 */
public class LiveFragment extends MVPBaseFragment
    implements InlineHolderListener, SimpleView, ProgramAdapter.ArchiveAutoPlayListener {

  private HeaderRecyclerView programRecyclerView;
  private ProgramAdapter programAdapter;
  private PlayerInlineLayout playerInlineLayout;
  private PlayerInlineListener playerPresenter;
  private RepeatingTimer refreshTimer;
  private LiveEventsManager.OnLiveEventRefreshListener liveEventRefreshListener;
  private NLLoadingLayout loadingLayout;
  private final LoadingCompositeCallback refreshCallback = new LoadingCompositeCallback() {

    @Override
    public void onRefresh(boolean force) {
    }

  };
  /**
   * Row view handed over by onAutoPlay; it stays null until then, and updatePrograms reads its
   * program and holder tags to restart playback.
   */
  private View headerView;
  /**
   * Program last picked by a click, auto-play or an update; updateWatchButton derives the watch
   * button image from its purchase type.
   */
  private NLSProgram selectedProgram;
  private int refreshIntervalMs = 5 * 60 * 1000;
  /**
   * 60 * 1000 = 60000 ms, so while the timer runs the rows are redrawn once a minute.
   */
  private int timerIntervalMs = 60 * 1000;

  @Override
  protected BasePresenter createPresenter() {
    return createPresenter2();
  }

  /**
   * Every LiveFragment between its onCreate and onDestroy has the receiver registered, and each
   * one releases its inline player when this is sent.
   */
  public static void sendReleasePlayerBroadcast(Activity activity){
    Intent intent = new Intent("action_release_player");
    activity.sendBroadcast(intent);
  }

  protected SimplePresenter createPresenter2() {
    return new SimplePresenter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    refreshTimer = new RepeatingTimer();
    // The task only redraws the existing rows; new event lists arrive through the
    // LiveEventsManager listener set in onViewReady.
    refreshTimer.setTask(new RepeatingTimer.ScheduledTask() {
      @Override
      public void schedule() {
        if (programAdapter != null) programAdapter.notifyDataSetChanged();
      }
    });
    IntentFilter intentFilter = new IntentFilter("action_release_player");
    // Registered on the activity, so onDestroy must unregister it from the same activity; the
    // receiver field is already set because field initialisers run before onCreate.
    getActivity().registerReceiver(releasePlayerReceiver,intentFilter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_live, container, false);
    return rootView;
  }



  @Override
  protected void onViewReady(View view, Bundle savedInstanceState) {
    loadingLayout = (NLLoadingLayout) view.findViewById(R.id.loading_panel);

    programRecyclerView = (HeaderRecyclerView) view.findViewById(R.id.rv_program_live);
    // An adapter built by an earlier showPrograms call is reattached to the new list view instead
    // of being rebuilt.
    if (programAdapter != null) programRecyclerView.setAdapter(programAdapter);

    // The player layout is looked up in the activity, not in this fragment's view; subclasses can
    // change the id through getInlineLayoutId. The cast below requires the host to be a
    // MainActivity.
    playerInlineLayout =
        (PlayerInlineLayout) getActivity().findViewById(getInlineLayoutId());
    playerInlineLayout.bindRecyclerView(programRecyclerView, this);
    playerInlineLayout.bindViewPager(((MainActivity) getActivity()).getViewPager());

    playerPresenter = new PlayerInlineListener(playerInlineLayout);
    playerInlineLayout.setFragment(this);

    showPrograms(LiveEventsManager.getDefault().getLiveEvents());
    // Removes a listener left over from an earlier view before adding a new one, so repeated
    // onViewReady calls never leave two listeners pushing lists into showPrograms.
    if (liveEventRefreshListener != null) {
      LiveEventsManager.getDefault().removeOnLiveEventRefreshListener(liveEventRefreshListener);
    }
    liveEventRefreshListener = new LiveEventsManager.OnLiveEventRefreshListener() {
      @Override
      public void onLiveEventRefresh(List<NLSProgram> mLiveEvents) {
        showPrograms(mLiveEvents);
      }
    };
    LiveEventsManager.getDefault().addOnLiveEventRefreshListener(liveEventRefreshListener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onPause pauses this timer and onStart restarts it, so redraws happen only while the fragment
    // is started.
    refreshTimer.startWithInterval(timerIntervalMs);
  }

  protected int getInlineLayoutId() {
    return R.id.default_inline_layout_id;
  }

  public void showPrograms(List<NLSProgram> items) {
    // A null or empty list shows the localized no-content message and returns without touching the
    // adapter, so the rows shown before stay in it.
    if (items == null || items.size() <= 0) {
      showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.nocontent"));
      return;
    }
    hideMessage();
    // Runs before the list reaches the adapter, so both paths below see the list with its upcoming
    // head already duplicated.
    insertUpcomingProgram(items);

    if (programAdapter == null) {
      programAdapter = new ProgramAdapter(getActivity(), items);
      programAdapter.setArchiveAutoPlay(this);
      programAdapter.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onProgramClick(v);
        }
      });
      programRecyclerView.setAdapter(programAdapter);
    } else {
      updatePrograms(items);
    }
  }

  /**
   * Compares the head of the new list with the adapter's current head to decide whether the inline
   * player keeps running, then swaps in the data. An upcoming or DVR head always releases the
   * player. A live head releases it only when the old head was not live or the ids differ, so the
   * same live event keeps playing across refreshes. A head whose live state is Integer.MIN_VALUE
   * releases the player and replays the auto-play row when the old head's state or id differs.
   * Both lists must be non-empty, since get(0) is called on each.
   */
  private void updatePrograms(List<NLSProgram> items) {
    //If there is a current live,
    // updating the information of the current live will not affect the player.
    String oldId = ((NLSProgram) programAdapter.getData().get(0)).getId();
    String newId = items.get(0).getId();
    if (items.get(0).isUpcoming() || items.get(0).isDVR()) {
      playerInlineLayout.releasePlayer();

    } else {
      if(items.get(0).isLive()){
        if (!((NLSProgram) programAdapter.getData().get(0)).isLive() ||
            !TextUtils.equals(oldId,newId)) {
          playerInlineLayout.releasePlayer();
        }
      }else {
        if(items.get(0).getLiveState() == Integer.MIN_VALUE){
          if(((NLSProgram) programAdapter.getData().get(0)).getLiveState() != Integer.MIN_VALUE ||
              !TextUtils.equals(oldId,newId)){
            playerInlineLayout.releasePlayer();
            // Without a row from onAutoPlay the player is only released, and nothing starts again.
            if (headerView != null) {
              NLSProgram program = (NLSProgram) headerView.getTag(R.id.tag_item);
              selectedProgram = program;
              updateWatchButton();
              InlineHolder holder =
                  (InlineHolder) headerView.getTag(R.id.tag_holder);
              if (program != null && !AccessManager.NLAccess.isNoAccess(program.getPurchaseTypeId())) {
                playerInlineLayout.playProgram(program, holder);
              }
            }
          }
        }
      }
    }
    programAdapter.setData(items);
  }

  /**
   * Acts only on programs whose live state is Integer.MIN_VALUE or that LiveEventsManager reports
   * as live. Without play rights it opens the landing page when no token is stored, and otherwise
   * does nothing. With rights, a tap on the watch button plays inline and any other tagged view
   * starts full-screen playback.
   */
  private void onProgramClick(View v) {
    NLSProgram program = (NLSProgram)v.getTag(R.id.tag_item);
    if (program != null) {
      selectedProgram = program;
      updateWatchButton();
      if (program.getLiveState() == Integer.MIN_VALUE
          || LiveEventsManager.getDefault().checkIsLive(program)) {
        if (!AccessManager.NLAccess.isCanPlay(program.getPurchaseTypeId())) {
          if(!AccessManager.NLAccess.hasStoredToken()){
            LandingPageActivity.start(getActivity());
          }
          return;
        }
        InlineHolder holder = (InlineHolder) v.getTag(R.id.tag_holder);
        switch (v.getId()) {
          case R.id.fragment_channel_watch:
            playerInlineLayout.playProgram(program, holder);
            break;
          default:
            startPlayback(program);
            break;
        }
      }
    }
  }

  /**
   * On success the inline player is released before PlayerActivity opens with the resolved publish
   * point. On failure nothing changes.
   */
  private void startPlayback(final NLSProgram program) {
      PlaybackLoader publishPointTask = new PlaybackLoader(this);
      publishPointTask.loadProgram(program.getId());
      publishPointTask.setCallback(new PlaybackLoader.PlaybackCallback() {
          @Override
          public void onSuccess(PublishPointRequest pointRequest, String resultPPT) {
            playerInlineLayout.releasePlayer();
            PlayerActivity.start(getContext(), resultPPT, pointRequest, program);
          }

          @Override
          public void onFailure() {
          }
      });
  }

  /**
   * Both message helpers do nothing while loadingLayout is null, that is, before onViewReady has
   * found it.
   */
  private void showMessage(String message) {
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.VISIBLE);
      loadingLayout.setMessageShown(true);
      loadingLayout.setMessage(message);
    }
  }

  private void hideMessage() {
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.GONE);
      loadingLayout.setMessageShown(false);
    }
  }

  @Override
  public boolean isReady() {
    // Returns true as soon as exitFullScreen reports true, and asks the base class only otherwise.
    return playerPresenter.exitFullScreen() ? true : super.isReady();
  }

  @Override
  public void onHolderAttached(InlineHolder sh) {
    // Both holder callbacks go straight to the PlayerInlineListener created in onViewReady, so
    // they must not arrive before it exists.
    playerPresenter.onHolderAttached(sh);
  }

  @Override
  public void onHolderDetached(InlineHolder sh) {
    playerPresenter.onHolderDetached(sh);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The player is paused here and resumed in onResume, while the redraw timer is paused here and
    // restarted in onStart.
    playerInlineLayout.pausePlayer();
    refreshTimer.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    playerInlineLayout.resumePlayer();
  }

  @Override
  public void onStart() {
    super.onStart();
    refreshTimer.restart();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    refreshTimer.stop();
    // The inline layout is part of the activity's layout, so it is reset here rather than left
    // with this fragment's program.
    if (playerInlineLayout != null) playerInlineLayout.resetPlayer();
    // Undoes the listener registration from onViewReady and the receiver registration from
    // onCreate.
    LiveEventsManager.getDefault().removeOnLiveEventRefreshListener(liveEventRefreshListener);
    getActivity().unregisterReceiver(releasePlayerReceiver);
  }

  @Override
  protected void onFragmentVisible() {
	  super.onFragmentVisible();
  }

  @Override
  protected void onFragmentHidden() {
	  super.onFragmentHidden();
  }

  @Override
  protected String getPageName() {
    return TrackingParams.ScreenName.LIVE.label;
  }

  /**
   * If the first program is upcoming, inserts the same object again at index 0, so [U, A] becomes
   * [U, U, A]. The reference check on index 1 keeps a second call on that list from adding a third
   * copy, and a head that is not upcoming leaves the list unchanged. The caller's list is changed
   * in place.
   */
  private void insertUpcomingProgram(List<NLSProgram> items){
    if(items!=null && !items.isEmpty()){
      NLSProgram latestProgram = items.get(0);
      if((items.size()>=2 && latestProgram == items.get(1)) || !latestProgram.isUpcoming()) return ;
      items.add(0,latestProgram);
    }
  }

  @Override
  public void onAutoPlay(View v) {
    this.headerView = v;
    programRecyclerView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            NLSProgram program = (NLSProgram) headerView.getTag(R.id.tag_item);
            selectedProgram = program;
            updateWatchButton();
            InlineHolder holder =
                (InlineHolder) headerView.getTag(R.id.tag_holder);
            if (program != null && !AccessManager.NLAccess.isNoAccess(program.getPurchaseTypeId())) {
              playerInlineLayout.playProgram(program, holder);
            }

            programRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
  }

  @Override
  public void onLoginStateChanged(boolean isLogin) {
    super.onLoginStateChanged(isLogin);
    if(programAdapter!=null){
      programAdapter.notifyDataSetChanged();
    }
    updateWatchButton();
    if (!isLogin) {
      stopPlayerIfShowing();
    }
  }

  private void stopPlayerIfShowing() {
    if (playerInlineLayout != null && playerInlineLayout.isPlaying()) {
      playerInlineLayout.releasePlayer();
    }
  }

  private BroadcastReceiver releasePlayerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      playerInlineLayout.releasePlayer();
    }
  };

  /**
   * Passes the selected program's purchase type id, or an empty string when nothing is selected.
   */
  private void updateWatchButton(){
    if(playerInlineLayout!=null){
      if(selectedProgram!=null){
        playerInlineLayout.setWatchBtnImageView(selectedProgram.getPurchaseTypeId());
      }else {
        playerInlineLayout.setWatchBtnImageView("");
      }
    }
  }
}
