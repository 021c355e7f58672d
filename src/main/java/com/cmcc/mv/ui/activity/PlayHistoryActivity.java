/*
 * An Android screen with two tabs: a history tab and a play-list tab. The history tab shows an
 * expandable list with two groups, multiHistoryList (deleted through URL requests) and
 * localHistoryList (read from and deleted through dataManager). The play-list tab shows a flat
 * list of RecordItems kept in finishedList, with finishedPlayList as a parallel list of PlayInfo
 * objects. Picking an entry leads to a menu (showHistoryMenu for history entries), then to
 * onMenuItemSelected, which queues a RequestTask on requestManager with one of the Handler fields
 * attached, or opens a confirm dialog whose code onDialogConfirm checks. initData builds the lists
 * and adapters, setupView wires the views and calls switchTab, and onResume and onActivityResult
 * reload or delete entries and redraw the current tab.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.Constants;
import com.cmcc.mv.cs.controller.StorageChecker;
import com.cmcc.mv.cs.download.DownloadCenter;
import com.cmcc.mv.cs.isystem.SystemUtils;
import com.cmcc.mv.cs.model.ChildInfo;
import com.cmcc.mv.cs.model.ContentItem;
import com.cmcc.mv.cs.model.HistoryVideo;
import com.cmcc.mv.cs.model.MultiListInfo;
import com.cmcc.mv.cs.model.PlayArgs;
import com.cmcc.mv.cs.model.PlayInfo;
import com.cmcc.mv.cs.model.RecordItem;
import com.cmcc.mv.cs.model.VideoInfo;
import com.cmcc.mv.cs.request.RequestTask;
import com.cmcc.mv.ui.adapter.HistoryAdapter;
import com.cmcc.mv.ui.adapter.PlayListAdapter;
import com.cmcc.mv.ui.other.PageException;
import com.cmcc.mv.ui.other.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayHistoryActivity extends ParentActivity
{
  ExpandableListView expandableListView = null;
  ListView listView = null;
  private HistoryAdapter expandableAdapter = null;
  private PlayListAdapter listAdapter = null;
  private TextView finishedTab;
  private TextView downloadingTab;
  /**
   * View id of the selected tab, used for its background and to pick which lists are shown; 0
   * until switchTab first runs.
   */
  int historyTabId;
  /**
   * History entries from dataManager.getLocalHistory(); child group 1 of the expandable adapter,
   * addressed by selectedIndex when selectedGroup is 1.
   */
  List localHistoryList = null;
  /**
   * Child group 0 of the expandable adapter; its entries are deleted through requests built from
   * their urls.deletePath.
   */
  List multiHistoryList = null;
  /**
   * RecordItems of the play-list tab, addressed by selectedFinishedIndex.
   */
  List finishedList = null;
  /**
   * PlayInfo copy of finishedList built by toPlayInfoList; it is rebuilt after each change to
   * finishedList so the two lists keep the same indices.
   */
  List finishedPlayList = null;
  private TextView noDataText;
  RequestTask detailRequest = null;
  RequestTask deleteRequest = null;
  private RequestTask pendingRequest = null;
  RequestTask playRequest = null;
  RequestTask downloadRequest = null;
  RequestTask downloadInfoRequest = null;
  RequestTask playVideoRequest = null;
  RequestTask playListRequest = null;
  RequestTask localListRequest = null;
  RequestTask resumeListRequest = null;
  RequestTask contentRequest = null;
  RequestTask deleteIdsRequest = null;
  RequestTask multiRequest = null;
  boolean needRefresh = false;
  /**
   * Entry acted on by the detail, content and play requests; onMenuItemSelected and
   * onDialogConfirm set it from selectedGroup and selectedIndex.
   */
  HistoryVideo selectedVideo = null;
  /**
   * Index into multiHistoryList when selectedGroup is 0, otherwise into localHistoryList.
   */
  int selectedIndex;
  /**
   * Index into finishedList and finishedPlayList for the play-list menu (option 7) and the 344
   * confirm; -1 means nothing chosen yet.
   */
  int selectedFinishedIndex = -1;
  int selectedGroup;
  /**
   * Header texts for the two history groups, filled in initData and reused by getGroupHeaders.
   */
  private String[] groupTitles = new String[2];
  /**
   * Read only in setupView; both flags start true, so both groups open on the first setup.
   */
  boolean expandFirstGroup = true;
  boolean expandSecondGroup = true;
  PlayInfo downloadInfo = null;
  ChildInfo childInfo;
  String pendingVideoId;
  Handler localListHandler = new LocalListHandler(this);
  private View.OnClickListener tabClickListener = new TabClickListener(
      this);
  private Handler resumeListHandler = new ResumeListHandler(this);
  private ExpandableListView.OnGroupExpandListener expandListener = new ExpandListener(
      this);
  private ExpandableListView.OnGroupCollapseListener collapseListener = new CollapseListener(
      this);
  private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(
      this);
  private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(
      this);
  private AdapterView.OnItemLongClickListener childLongClickListener = new ChildLongClickListener(
      this);
  private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(
      this);
  private Handler playVideoHandler = new PlayVideoHandler(this);
  private Handler downloadHandler = new DownloadHandler(this);
  /**
   * Filtered position sent with the play-list request; see requestPlayList for how status "5"
   * entries shift it.
   */
  private int playListPosition = -1;
  private Handler playListHandler = new PlayListHandler(this);
  private Handler downloadInfoHandler = new DownloadInfoHandler(this);
  Handler videoDetailHandler = new VideoDetailHandler(this);
  private Handler contentHandler = new ContentHandler(this);
  /**
   * Arguments built by requestVideoDetail (mode 1) or requestVideoContent (mode 2); onResume reads
   * playArgs.history when needRefresh is set.
   */
  PlayArgs playArgs = null;
  private Handler deleteHandler = new DeleteHandler(this);
  private Handler multiHandler = new MultiHandler(this);
  private Handler expandAdapterHandler = new ExpandAdapterHandler(this);
  private Handler listAdapterHandler = new ListAdapterHandler(this);
  boolean pendingFlag = false;
  private Handler pendingHandler = new PendingHandler(this);
  private Handler deleteIdsHandler = new DeleteIdsHandler(this);
  /**
   * Server-side entries whose deletion was requested from onActivityResult; buildDeleteIds reads
   * it and removeDeletedHistories clears it.
   */
  List pendingDeleteList = null;
  Handler refreshHandler = new RefreshHandler(this);

  // removes the entries queued for deletion from the multi history list
  static void removeDeletedHistories(PlayHistoryActivity activity)
  {
    if (activity.pendingDeleteList != null)
    {
      // Matches are collected first and removed afterwards with removeAll, because removing from
      // multiHistoryList while iterating it would fail. Entries match by id, so with pending ids
      // [a, c] and history ids [a, b, c], only b is left.
      ArrayList localArrayList = new ArrayList();
      for (Object deleted : activity.pendingDeleteList)
      {
        for (Object history : activity.multiHistoryList)
        {
          if (((HistoryVideo) deleted).id.equals(((HistoryVideo) history).id))
            localArrayList.add(history);
        }
      }
      activity.multiHistoryList.removeAll(localArrayList);
      // Clearing the list makes a second call a no-op until onActivityResult queues another
      // deletion.
      activity.pendingDeleteList = null;
    }
  }

  /**
   * Only whether the map is null matters, since its entries are not read. When it is non-null, a
   * PlayInfo is built from the history entry's name, contentId and urls host, altPath and
   * downloadPath, and attached to history.playInfo; the same PlayArgs is returned. A null map
   * returns null instead.
   */
  static PlayArgs attachPlayInfo(Map paramMap, PlayArgs paramPlayArgs)
  {
    if (paramMap != null)
    {
      PlayInfo localPlayInfo = new PlayInfo();
      VideoInfo localVideoInfo = new VideoInfo();
      localVideoInfo.host = paramPlayArgs.history.urls.host;
      localVideoInfo.altPath = paramPlayArgs.history.urls.altPath;
      localVideoInfo.downloadPath = paramPlayArgs.history.urls.downloadPath;
      localPlayInfo.name = paramPlayArgs.history.name;
      localPlayInfo.contentId = paramPlayArgs.history.contentId;
      localPlayInfo.videoInfo = localVideoInfo;
      paramPlayArgs.history.playInfo = localPlayInfo;
    }
    else
    {
      paramPlayArgs = null;
    }
    return paramPlayArgs;
  }

  /**
   * Copies the display and video fields of a record into a new PlayInfo; videoInfo is assigned by
   * reference, so both objects share it. A null record gives an empty PlayInfo rather than null.
   */
  private static PlayInfo toPlayInfo(RecordItem paramRecordItem)
  {
    PlayInfo localPlayInfo = new PlayInfo();
    if (paramRecordItem != null)
    {
      localPlayInfo.name = paramRecordItem.name;
      localPlayInfo.contentId = paramRecordItem.contentId;
      localPlayInfo.imageUrl = paramRecordItem.imageUrl;
      localPlayInfo.duration = paramRecordItem.duration;
      localPlayInfo.actors = paramRecordItem.actors;
      localPlayInfo.director = paramRecordItem.director;
      localPlayInfo.serial = paramRecordItem.serial;
      localPlayInfo.status = paramRecordItem.status;
      localPlayInfo.summary = paramRecordItem.summary;
      localPlayInfo.videoInfo = paramRecordItem.videoInfo;
    }
    return localPlayInfo;
  }

  /**
   * Static entry point to the private toPlayInfoList; it returns null for a null or empty list.
   */
  static List buildPlayInfoList(List paramList)
  {
    return toPlayInfoList(paramList);
  }

  /**
   * Starts playback of entry paramInt from a PlayInfo list, passing a copy of the list without
   * status "5" entries as the play list. Before queueing a new request, any earlier playRequest
   * loses its handler.
   */
  private void playVideoInList(int paramInt, List paramList)
      throws PageException
      {
    // This also covers the null result of toPlayInfoList for an empty play list, and a negative
    // index such as the initial selectedFinishedIndex of -1.
    if ((paramList == null) || (paramInt < 0) || (paramInt >= paramList.size()))
      throw new PageException(
          "playhistory page do play video videoList is null or size is 0");
    ArrayList localArrayList = new ArrayList();
    // items with status "5" are left out, so the position is shifted by the count of those before it
    int i = 0;
    Iterator localIterator = paramList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        // Items with status "5" are dropped from the play list, so the index is shifted back by
        // the number of dropped items before it. For example, with five entries where entries 1 and 3 have
        // status "5", index 4 becomes 4 - 2 = 2, and index 2 of the filtered list [0, 2, 4] is the
        // same entry 4.
        int j = paramInt - i;
        // If the entry at paramInt itself has status "5", j lands on the next kept entry; if no
        // kept entry follows, get throws IndexOutOfBoundsException.
        PlayInfo localPlayInfo2 = (PlayInfo) localArrayList.get(j);
        // The URL is host + playerPath + contentId + playSuffix, built from the entry that is
        // actually played in the filtered list.
        String str2 = localPlayInfo2.videoInfo.host
            + localPlayInfo2.videoInfo.playerPath + localPlayInfo2.contentId
            + Constants.playSuffix;
        PlayArgs localPlayArgs2 = new PlayArgs();
        localPlayArgs2.mode = 1;
        localPlayArgs2.position = j;
        localPlayArgs2.playList = localArrayList;
        localPlayArgs2.fromHistory = true;
        // Detaching the old task keeps its late response from reaching playVideoHandler after a
        // newer request has been queued.
        if (this.playRequest != null)
          this.playRequest.setHandler(null);
        this.playRequest = new RequestTask(8, str2, 3);
        this.playRequest.putParam("player_Args", localPlayArgs2);
        this.playRequest.setHandler(this.playVideoHandler);
        requestManager.addRequest(this.playRequest);
        return;
      }
      PlayInfo localPlayInfo1 = (PlayInfo) localIterator
          .next();
      if ("5".equals(localPlayInfo1.status))
      {
        // Up to paramInt, the kept count plus i equals the index of the current entry, so this
        // test counts only skipped entries that come before paramInt. Once paramInt is reached the
        // sum stays at or above it.
        if (localArrayList.size() + i < paramInt)
          i++;
        continue;
      }
      localArrayList.add(localPlayInfo1);
    }
      }

  /**
   * pendingFlag is stored for pendingHandler to read when the response arrives. The menu passes
   * true when playing the episode of a list entry (options 3 and 4) and false otherwise.
   */
  private void requestPlayVideo(String paramString, boolean paramBoolean)
  {
    this.playVideoRequest = new RequestTask(7, paramString, 1);
    this.pendingFlag = paramBoolean;
    this.playVideoRequest.setHandler(this.pendingHandler);
    requestManager.addRequest(this.playVideoRequest);
  }

  /**
   * Queues a type 7 request with the filtered list (status "5" entries dropped) as contentList and
   * the shifted index as contentPosition, using the same counting rule as playVideoInList. With
   * statuses [ok, 5, ok] and paramInt 2, the position becomes 1.
   */
  private void requestPlayList(List paramList, int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.clear();
    int i = 0;
    Iterator localIterator = paramList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        this.playListPosition = (paramInt - i);
        // The URL comes from paramList at the unshifted index, host + playPath + contentId, while
        // the position sent with it refers to the filtered list.
        PlayInfo localPlayInfo = (PlayInfo) paramList
            .get(paramInt);
        String str = localPlayInfo.videoInfo.host
            + localPlayInfo.videoInfo.playPath + localPlayInfo.contentId;
        PlayArgs localPlayArgs = new PlayArgs();
        localPlayArgs.fromHistory = true;
        this.playListRequest = new RequestTask(7, str, 1);
        this.playListRequest.putParam("isPlayList", localPlayArgs);
        this.playListRequest.putParam("contentList", localArrayList);
        this.playListRequest.putParam("contentPosition", Integer
            .valueOf(this.playListPosition));
        this.playListRequest.setHandler(this.playListHandler);
        requestManager.addRequest(this.playListRequest);
        return;
      }
      PlayInfo localPlayInfo1 = (PlayInfo) localIterator
          .next();
      if ("5".equals(localPlayInfo1.status))
      {
        if (localArrayList.size() + i < paramInt)
          i++;
        continue;
      }
      localArrayList.add(localPlayInfo1);
    }
  }

  /**
   * Builds a new PlayInfo for each RecordItem in order, so index k of the result matches index k
   * of the input. A null or empty input gives null, not an empty list.
   */
  private static List toPlayInfoList(List paramList)
  {
    List localList = null;
    if ((paramList != null) && (paramList.size() > 0))
    {
      localList = new ArrayList();
      int i = paramList.size();
      for (int j = 0; j < i; j++)
      {
        PlayInfo localPlayInfo = new PlayInfo();
        RecordItem localRecordItem = (RecordItem) paramList
            .get(j);
        localPlayInfo.name = localRecordItem.name;
        localPlayInfo.contentId = localRecordItem.contentId;
        localPlayInfo.imageUrl = localRecordItem.imageUrl;
        localPlayInfo.duration = localRecordItem.duration;
        localPlayInfo.actors = localRecordItem.actors;
        localPlayInfo.director = localRecordItem.director;
        localPlayInfo.serial = localRecordItem.serial;
        localPlayInfo.status = localRecordItem.status;
        localPlayInfo.summary = localRecordItem.summary;
        localPlayInfo.videoInfo = localRecordItem.videoInfo;
        localList.add(localPlayInfo);
      }
    }
    return localList;
      }

  /**
   * Only name and localId are carried over; getChildItems uses this to show play-list records in
   * the same HistoryVideo shape as history entries. A null or empty input gives null.
   */
  private static List toHistoryVideos(List paramList)
  {
    List localList = null;
    if ((paramList != null) && (paramList.size() > 0))
    {
      localList = new ArrayList();
      int i = paramList.size();
      for (int j = 0; j < i; j++)
      {
        HistoryVideo localHistoryVideo = new HistoryVideo();
        RecordItem localRecordItem = (RecordItem) paramList
            .get(j);
        localHistoryVideo.name = localRecordItem.name;
        localHistoryVideo.localId = localRecordItem.localId;
        localList.add(localHistoryVideo);
      }
    }
    return localList;
      }

  /**
   * Reverse of toHistoryVideos, again carrying only name and localId, which is enough for
   * dataManager.deletePlayListItems in onActivityResult. A null or empty input gives null.
   */
  private static List toRecordItems(List paramList)
  {
    List localList = null;
    if ((paramList != null) && (paramList.size() > 0))
    {
      localList = new ArrayList();
      int i = paramList.size();
      for (int j = 0; j < i; j++)
      {
        RecordItem localRecordItem = new RecordItem();
        HistoryVideo localHistoryVideo = (HistoryVideo) paramList
            .get(j);
        localRecordItem.name = localHistoryVideo.name;
        localRecordItem.localId = localHistoryVideo.localId;
        localList.add(localRecordItem);
      }
    }
    return localList;
      }

  /**
   * Selects the tab with view id paramInt, moves the highlight background to it, binds that tab's
   * data to its list and sets which view is visible. When paramInt is the current tab, nothing
   * happens unless paramBoolean forces a redraw.
   */
  private void switchTab(int paramInt, boolean paramBoolean)
  {
    boolean bool;
    // Redraw when the tab changes or when the caller forces it, as reloadCurrentTab and setupView
    // do.
    if (this.historyTabId != paramInt)
      bool = true;
    else
      bool = paramBoolean;
    if (bool)
    {
      // A value of 0 means no tab was highlighted before, so there is no background to clear.
      if (this.historyTabId > 0)
        findViewById(this.historyTabId).setBackgroundDrawable(null);
      this.historyTabId = paramInt;
      findViewById(this.historyTabId).setBackgroundResource(
          R.drawable.my_tab_bg);
      switch (this.historyTabId)
      {
        case R.id.download_radio_downloading:
          if (this.multiHistoryList == null)
            this.multiHistoryList = new ArrayList();
          if (this.localHistoryList == null)
            this.localHistoryList = new ArrayList();
          // The adapter's groups are rebuilt in fixed order, multi history at 0 and local history
          // at 1, which matches the selectedGroup values used elsewhere. Null lists are replaced
          // by empty ones first, so the adapter never holds null.
          this.expandableAdapter.childLists.clear();
          this.expandableAdapter.childLists.add(0, this.multiHistoryList);
          this.expandableAdapter.childLists.add(1, this.localHistoryList);
          this.expandableAdapter.notifyDataSetChanged();
          break;
        case R.id.download_radio_finish:
          if (this.finishedList == null)
            this.finishedList = new ArrayList();
          // A new adapter is made on each switch, so it always wraps the current finishedList
          // object, even after onResume has replaced it.
          this.listAdapter = new PlayListAdapter(this.context,
              this.finishedList, this.listAdapterHandler);
          this.listView.setAdapter(this.listAdapter);
      }
      // The no-data text is looked up again on each redraw and is shown only on the play-list tab.
      this.noDataText = ((TextView) findViewById(R.id.no_data_text));
      // On the history tab both branches set the same visibility, so the expandable list stays
      // visible even with no entries; only the play-list tab falls back to the no-data text.
      if (this.historyTabId == R.id.download_radio_downloading)
      {
        if ((this.multiHistoryList.size() == 0)
            && (this.localHistoryList.size() == 0))
        {
          this.expandableListView.setVisibility(View.VISIBLE);
          this.listView.setVisibility(View.GONE);
          this.noDataText.setVisibility(View.GONE);
        }
        else
        {
          this.expandableListView.setVisibility(View.VISIBLE);
          this.listView.setVisibility(View.GONE);
          this.noDataText.setVisibility(View.GONE);
        }
      }
      else if (this.finishedList.size() == 0)
      {
        this.listView.setVisibility(View.GONE);
        this.expandableListView.setVisibility(View.GONE);
        this.noDataText.setVisibility(View.VISIBLE);
      }
      else
      {
        this.listView.setVisibility(View.VISIBLE);
        this.expandableListView.setVisibility(View.GONE);
        this.noDataText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Passes false, so choosing the tab that is already selected does not redraw it.
   */
  static void selectTab(PlayHistoryActivity activity, int paramInt)
  {
    activity.switchTab(paramInt, false);
  }

  /**
   * Static access to the private playVideoInList; a PageException from it goes to the caller.
   */
  static void playFinishedVideo(PlayHistoryActivity activity, int paramInt, List paramList)
      throws PageException
  {
    activity.playVideoInList(paramInt, paramList);
  }

  /**
   * Reloads the local history from dataManager at once, then queues a type 19 request for the
   * history path; its response goes to localListHandler.
   */
  static void refreshLocalHistory(PlayHistoryActivity activity)
  {
    activity.localHistoryList = activity.dataManager.getLocalHistory();
    activity.localListRequest = new RequestTask(19,
        UrlConstants.baseUrl + UrlConstants.historyPath, 3);
    activity.localListRequest.setHandler(activity.localListHandler);
    activity.requestManager.addRequest(activity.localListRequest);
  }

  // the second argument of showMenuDialog tells onMenuItemSelected which menu was shown
  static void showHistoryMenu(PlayHistoryActivity activity)
  {
    // Chooses the menu array and the code passed to showMenuDialog from the selected entry's type,
    // position and listId. The codes 1, 3 and 5 use menu_1 and 2, 4 and 6 use menu_2;
    // onMenuItemSelected handles each code.
    HistoryVideo localHistoryVideo;
    // selectedGroup 0 reads multiHistoryList and any other value reads localHistoryList, so
    // selectedIndex must be valid for that list.
    if (activity.selectedGroup == 0)
      localHistoryVideo = (HistoryVideo) activity.multiHistoryList.get(activity.selectedIndex);
    else
      localHistoryVideo = (HistoryVideo) activity.localHistoryList.get(activity.selectedIndex);
    // Type 0 compares position with 1, while the non-type-2 paths below compare it with 1000. Type
    // 2 uses the short menu with code 8 only when playInfo exists and serial is 0.
    if (localHistoryVideo.type == 0)
    {
      if (localHistoryVideo.position <= 1L)
        activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_2, 6);
      else
        activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_1, 5);
    }
    else if (localHistoryVideo.type == 2)
    {
      if ((localHistoryVideo.playInfo != null) && (localHistoryVideo.playInfo.serial == 0))
        activity.showMenuDialog(R.array.dialog_history_show_menu, 8);
      else
        activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_2, 0);
    }
    else if ((localHistoryVideo.listId != null) && (!"".equals(localHistoryVideo.listId)))
    {
      // For example, an entry of another type with a non-empty listId and position 500 gets menu_2
      // with code 4, while position 5000 gets menu_1 with code 3.
      if (localHistoryVideo.position <= 1000L)
        activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_2, 4);
      else
        activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_1, 3);
    }
    else if (localHistoryVideo.position <= 1000L)
    {
      activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_2, 2);
    }
    else
    {
      activity.showMenuDialog(R.array.dialog_history_video_content_show_menu_1, 1);
    }
  }

  /**
   * Queues a type 8 request for the selected entry's play page and prepares playArgs (mode 1,
   * history set to the entry) for videoDetailHandler. attachPlayInfo can later fill
   * playArgs.history.playInfo.
   */
  final void requestVideoDetail()
  {
    String str;
    // Group 0 entries build the URL from urls.playerPath and contentId, local ones from their
    // stored url; both end with playSuffix.
    if (this.selectedGroup == 0)
      str = this.selectedVideo.urls.playerPath + this.selectedVideo.contentId
          + Constants.playSuffix;
    else
      str = this.selectedVideo.url + Constants.playSuffix;
    // The earlier detail request loses its handler, so only the newest response reaches
    // videoDetailHandler.
    if (this.detailRequest != null)
      this.detailRequest.setHandler(null);
    this.detailRequest = new RequestTask(8, str, 3);
    this.detailRequest.setHandler(this.videoDetailHandler);
    this.playArgs = new PlayArgs();
    this.playArgs.mode = 1;
    this.playArgs.history = this.selectedVideo;
    requestManager.addRequest(this.detailRequest);
  }

  /**
   * Requests the content page of the selected entry. When its playInfo has playType "3", a
   * one-item content list and child list are built into playArgs in mode 2, and the request goes
   * to multiHandler; otherwise a type 5 request goes to deleteHandler.
   */
  final void requestVideoContent()
  {
    String str = this.selectedVideo.url
        + Constants.contentSuffix;
    boolean flag1 = false;
    PlayInfo localPlayInfo2 = this.selectedVideo.playInfo;
    String strType = null;
    if (localPlayInfo2 != null)
    {
      strType = localPlayInfo2.contentType;
      flag1 = false;
      // A null playInfo leaves flag1 false and contentType null, so the else branch is taken.
      if ("3".equals(this.selectedVideo.playInfo.playType))
        flag1 = true;
    }
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    if (flag1)
    {
      ContentItem localContentItem = new ContentItem();
      localContentItem.name = this.selectedVideo.name;
      localContentItem.contentId = this.selectedVideo.contentId;
      localContentItem.videoInfo = this.selectedVideo.playInfo.videoInfo;
      localArrayList1.add(localContentItem);
      ChildInfo localChildInfo = new ChildInfo();
      localChildInfo.id = "";
      localChildInfo.contentId = localContentItem.contentId;
      localChildInfo.videoInfo = localContentItem.videoInfo;
      localChildInfo.title = "";
      localChildInfo.image = "";
      localArrayList2.add(localChildInfo);
      this.multiRequest = new RequestTask(8, str, 3);
      this.multiRequest.setHandler(this.multiHandler);
      this.playArgs = new PlayArgs();
      this.playArgs.mode = 2;
      this.playArgs.contentList = localArrayList1;
      this.playArgs.position = 0;
      this.playArgs.childList = localArrayList2;
      this.playArgs.contentType = strType;
      requestManager.addRequest(this.multiRequest);
    }
    else
    {
      this.deleteRequest = new RequestTask(5, str, 3);
      this.deleteRequest.setHandler(this.deleteHandler);

      requestManager.addRequest(this.deleteRequest);
    }
  }

  /**
   * 0x153 is 339, the code onDialogConfirm checks before deleting one history entry.
   */
  final void showDeleteConfirm()
  {
    showConfirmDialog(R.string.history_del_info,
        R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
        R.string.dialogCanncel, 0x153);
  }

  /**
   * 0x158 is 344, the code onDialogConfirm checks before deleting one play-list record.
   */
  final void showPlaylistDeleteConfirm()
  {
    showConfirmDialog(R.string.playlist_del_info,
        R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
        R.string.dialogCanncel, 0x158);
  }

  /**
   * Builds baseUrl + deletePath + "&ids=" + the comma-joined ids of pendingDeleteList. For ids a,
   * b and c this ends in "&ids=a,b,c". A null list gives an empty string.
   */
  private String buildDeleteIds()
  {
    String str1 = UrlConstants.baseUrl;
    String str2;
    if (this.pendingDeleteList != null)
    {
      str2 = "";
      String str3 = "";
      for (int i = 0; i < this.pendingDeleteList.size(); i++)
      {
        HistoryVideo localHistoryVideo = (HistoryVideo) this.pendingDeleteList
            .get(i);
        // The comma is left off after the last id, so no trailing separator is sent.
        if (i != -1 + this.pendingDeleteList.size())
          str3 = str3 + localHistoryVideo.id + ",";
        else
          str3 = str3 + localHistoryVideo.id;
        // Each pass overwrites deletePath, so the path of the last entry is used.
        str2 = localHistoryVideo.urls.deletePath;
      }
      str1 = str1 + str2 + "&ids=" + str3;
    }
    else
    {
      str1 = "";
    }
    return str1;
  }

  /**
   * Forces switchTab to redraw the current tab, or the history tab if none has been chosen, after
   * the lists behind it changed.
   */
  final void reloadCurrentTab()
  {
    logger.e("------------id----------" + this.historyTabId);
    if (this.historyTabId > 0)
      switchTab(this.historyTabId, true);
    else
      switchTab(R.id.download_radio_downloading, true);
  }

  /**
   * Binds the tab texts and click listeners, both list views with their listeners and adapters,
   * opens the groups allowed by the expand flags and draws the tab. It needs expandableAdapter
   * from initData, since switchTab on the history tab reads its childLists.
   */
  @Override
  public final void setupView()
  {
    super.setupView();
    logger.e("---------------setupView------------");
    setTitle(R.string.history_title);
    this.downloadingTab = ((TextView) findViewById(R.id.download_radio_downloading));
    this.finishedTab = ((TextView) findViewById(R.id.download_radio_finish));
    this.downloadingTab.setText(getString(R.string.history_title_list));
    this.finishedTab.setText(getString(R.string.my_play_list));
    this.downloadingTab.setOnClickListener(this.tabClickListener);
    this.finishedTab.setOnClickListener(this.tabClickListener);
    this.listView = ((ListView) findViewById(R.id.play_listview));
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setOnItemLongClickListener(this.itemLongClickListener);
    this.listView.setAdapter(this.listAdapter);
    this.expandableListView = ((ExpandableListView) findViewById(R.id.history_listview));
    this.expandableListView.setOnChildClickListener(this.childClickListener);
    this.expandableListView.setOnItemLongClickListener(this.childLongClickListener);
    this.expandableListView.setOnGroupCollapseListener(this.collapseListener);
    this.expandableListView.setOnGroupExpandListener(this.expandListener);
    this.expandableListView.setAdapter(this.expandableAdapter);
    // Groups are expanded after setAdapter, because the list has no groups before the adapter is
    // set.
    if (this.expandFirstGroup)
      this.expandableListView.expandGroup(0);
    if (this.expandSecondGroup)
      this.expandableListView.expandGroup(1);
    // Keeps the tab chosen before a rebuild (for example after onConfigurationChanged) and
    // defaults to the history tab on first setup.
    if (this.historyTabId > 0)
      switchTab(this.historyTabId, true);
    else
      switchTab(R.id.download_radio_downloading, true);
  }

  /**
   * Code 339 deletes the one selected history entry: group 0 through a request to deletePath +
   * contentId handled by contentHandler, group 1 at once through dataManager. Code 344 deletes the
   * selected play-list record. Other codes are handled only by the super call.
   */
  @Override
  public final void onDialogConfirm(int paramInt)
      throws PageException
  {
    super.onDialogConfirm(paramInt);
    if (paramInt == 339)
    {
      if (this.selectedGroup == 0)
      {
        this.selectedVideo = ((HistoryVideo) this.multiHistoryList
            .get(this.selectedIndex));
        this.contentRequest = new RequestTask(0,
            UrlConstants.baseUrl + this.selectedVideo.urls.deletePath
            + this.selectedVideo.contentId, 3);
        this.contentRequest.setHandler(this.contentHandler);

        requestManager.addRequest(this.contentRequest);
      }
      else if (this.selectedGroup == 1)
      {
        HistoryVideo localHistoryVideo2 = (HistoryVideo) this.localHistoryList
            .get(this.selectedIndex);
        // The local entry is removed from storage and from the list before the redraw, so the list
        // and selectedIndex no longer refer to it.
        this.dataManager.deleteLocalHistory(localHistoryVideo2.localId);
        this.localHistoryList.remove(this.selectedIndex);
        reloadCurrentTab();
        showToast(R.string.download_del);
      }
    }
    else if (paramInt == 344)
    {
      RecordItem localRecordItem = (RecordItem) this.finishedList
          .get(this.selectedFinishedIndex);
      this.dataManager.deletePlayListItem(localRecordItem.localId);
      this.finishedList.remove(this.selectedFinishedIndex);
      // finishedPlayList is rebuilt so its indices still match finishedList; emptying the list
      // makes it null.
      this.finishedPlayList = toPlayInfoList(this.finishedList);
      reloadCurrentTab();
      showToast(R.string.download_del);
    }
      }

  /**
   * option carries the code passed to showMenuDialog and type is the index of the chosen item.
   * Option 7 works on the play-list tab; every other option first sets selectedVideo from
   * selectedGroup and selectedIndex.
   */
  @Override
  public final void onMenuItemSelected(int type, int option)
      throws PageException
      {
    if (option != 7)
    {
      if (this.selectedGroup == 0)
        this.selectedVideo = ((HistoryVideo) this.multiHistoryList
            .get(this.selectedIndex));
      else
        this.selectedVideo = ((HistoryVideo) this.localHistoryList
            .get(this.selectedIndex));
      // menu_1 (options 1, 3, 5) starts with a resume-detail item, and menu_2 (options 2, 4, 6)
      // lacks it, so the same action has an index one lower there. Delete is 3 in the long menu
      // and 2 in the short one.
      if (option == 1)
      {
        switch (type)
        {
          case 0:
            requestVideoDetail();
              break;
          case 1:
            // Resetting position to 0 before requesting the detail plays from the start instead of
            // resuming.
            this.selectedVideo.position = 0L;
            requestVideoDetail();
            break;
          case 2:
            requestPlayVideo(this.selectedVideo.link, false);
              break;
          case 3:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 2)
      {
        switch (type)
        {
          case 0:
            this.selectedVideo.position = 0L;
            requestVideoDetail();
              break;
          case 1:
            requestPlayVideo(this.selectedVideo.link, false);
              break;
          case 2:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 0)
      {
        switch (type)
        {
          case 0:
            requestVideoContent();
              break;
          case 1:
            // Opens MultiActivity for the entry, with a one-item MultiListInfo and a flag marking
            // that it came from history.
            HashMap hostoryParams = new HashMap();
            hostoryParams.put("title_name_2", getString(R.string.history_title));
            hostoryParams.put("history", true);
            MultiListInfo multiListInfo = new MultiListInfo();
            // link must hold at least three comma-separated parts: host, channel path, info path.
            // For example, "h,c,i" gives host h, channelPath c and infoPath i; fewer parts throw
            // ArrayIndexOutOfBoundsException.
            String[] arrayOfString = this.selectedVideo.link.split(",");
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.host = arrayOfString[0];
            videoInfo.channelPath = arrayOfString[1];
            videoInfo.infoPath = arrayOfString[2];
            ArrayList multiList = new ArrayList();
            ContentItem contentItem = new ContentItem();
            contentItem.name = this.selectedVideo.name;
            contentItem.contentId = this.selectedVideo.contentId;
            contentItem.videoInfo = videoInfo;
            contentItem.type = 2;
            contentItem.count = 1;
            multiList.add(contentItem);
            multiListInfo.items = multiList;
            hostoryParams.put("superTochannel_multiList", multiListInfo);
            openActivity(hostoryParams, MultiActivity.class);
              break;
          case 2:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 3)
      {
        switch (type)
        {
          case 0:
            requestVideoDetail();
              break;
          case 1:
            this.selectedVideo.position = 0L;
            requestVideoDetail();
            break;
          case 2:
            // Plays the episode stored in the entry's playInfo at host + playPath + contentId,
            // passing true so pendingHandler can tell this case apart.
            PlayInfo localPlayInfo2 = this.selectedVideo.playInfo.episode;
            requestPlayVideo(localPlayInfo2.videoInfo.host
                + localPlayInfo2.videoInfo.playPath + localPlayInfo2.contentId, true);
              break;
          case 3:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 4)
      {
        switch (type)
        {
          case 0:
            this.selectedVideo.position = 0L;
            requestVideoDetail();
              break;
          case 1:
            PlayInfo localPlayInfo1 = this.selectedVideo.playInfo.episode;
            requestPlayVideo(localPlayInfo1.videoInfo.host
                + localPlayInfo1.videoInfo.playPath + localPlayInfo1.contentId, true);
              break;
          case 2:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 5)
      {
        switch (type)
        {
          case 0:
            requestVideoDetail();
              break;
          case 1:
            this.selectedVideo.position = 0L;
            requestVideoDetail();
            break;
          case 2:
            // Here the URL starts with UrlConstants.baseUrl and the entry's urls.playPath rather
            // than with a host taken from the entry.
            requestPlayVideo(UrlConstants.baseUrl
                + this.selectedVideo.urls.playPath + this.selectedVideo.contentId,
                false);
              break;
          case 3:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 6)
      {
        switch (type)
        {
          case 0:
            this.selectedVideo.position = 0L;
            requestVideoDetail();
              break;
          case 1:
            requestPlayVideo(UrlConstants.baseUrl
                + this.selectedVideo.urls.playPath + this.selectedVideo.contentId,
                false);
              break;
          case 2:
            showDeleteConfirm();
              break;
        }
      }
      else if (option == 8)
        switch (type)
        {
          case 0:
            requestVideoContent();
              break;
          case 1:
            showDeleteConfirm();
        }
    }
    else
    {
      // The play-list menu reads the record at selectedFinishedIndex, so that index must be set
      // and within finishedList.
      RecordItem localRecordItem = (RecordItem) this.finishedList
          .get(this.selectedFinishedIndex);
      String str1;
      switch (type)
      {
        case 0:
          playVideoInList(this.selectedFinishedIndex,
              this.finishedPlayList);
            break;
        case 1:
          // Download path: a null record throws, a record without a name is skipped, and the
          // storage checks and the already-downloaded check by name each end the case early.
          if (localRecordItem == null)
            throw new PageException(
                "play history page long click download video is null");
          if (localRecordItem.name == null)
            break;
          getApplicationContext();
          // A storage result of 2 shows the storage message for the SD card path; the next check
          // shows the no-space toast for a result of 1.
          if (StorageChecker
              .checkStorage(Constants.downloadDir) == 2)
          {
            SystemUtils.getInstance();
            String str3 = SystemUtils.getSdCardPath();
            showMessage(SystemUtils.getInstance().getStorageMessage(str3));
              break;
          }
          getApplicationContext();
          if (StorageChecker
              .checkStorage(Constants.downloadDir) == 1)
          {
            showToast(R.string.download_nospace);
              break;
          }
          if (DownloadCenter.getInstance().isDownloaded(
              localRecordItem.name))
          {
            showToast(R.string.download_exits);
              break;
          }
          String str2 = localRecordItem.videoInfo.host
              + localRecordItem.videoInfo.downloadPath + localRecordItem.contentId
              + Constants.playSuffix;
          // downloadInfo keeps the record as a PlayInfo, and downloadHandler can read it when the
          // response to this request arrives.
          this.downloadInfo = toPlayInfo(localRecordItem);
          this.downloadRequest = new RequestTask(8, str2, 3);

          this.downloadRequest.setHandler(this.downloadHandler);
          requestManager.addRequest(this.downloadRequest);
                break;
        case 2:
          if (localRecordItem == null)
            throw new PageException(
                "play history page long click download video is null");
          openVideo(toPlayInfo(localRecordItem));
              break;
        case 3:
          if (localRecordItem == null)
            throw new PageException(
                "play history page long click download video is null");
          // The record name is kept in pendingVideoId before the info request, since the response
          // goes to downloadInfoHandler separately.
          this.pendingVideoId = localRecordItem.name;
          str1 = localRecordItem.videoInfo.host
              + localRecordItem.videoInfo.infoPath + localRecordItem.contentId;
          this.downloadInfoRequest = new RequestTask(0, str1, 3);
          this.downloadInfoRequest.setHandler(this.downloadInfoHandler);
          requestManager.addRequest(this.downloadInfoRequest);
            break;
        case 4:
          // selectedFinishedIndex is valid for finishedPlayList because both lists are rebuilt
          // together.
          requestPlayList(this.finishedPlayList, this.selectedFinishedIndex);
            break;
        case 5:
          showPlaylistDeleteConfirm();
      }
    }
      }

  /**
   * Loads the play list and local history from dataManager, turns nulls into empty lists and
   * builds both adapters. The expandable adapter gets the same list objects as the fields, so
   * group 0 is multiHistoryList and group 1 is localHistoryList.
   */
  @Override
  protected final void initData(Bundle paramBundle)
  {
    this.finishedList = this.dataManager.getPlayList();
    // finishedPlayList is built before the null check below, so a null play list leaves it null.
    this.finishedPlayList = toPlayInfoList(this.finishedList);
    this.listAdapter = new PlayListAdapter(this.context, this.finishedList,
        this.listAdapterHandler);
    this.localHistoryList = this.dataManager.getLocalHistory();
    if (this.multiHistoryList == null)
      this.multiHistoryList = new ArrayList();
    if (this.localHistoryList == null)
      this.localHistoryList = new ArrayList();
    if (this.finishedList == null)
      this.finishedList = new ArrayList();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(0, this.multiHistoryList);
    localArrayList.add(1, this.localHistoryList);
    this.groupTitles[0] = this
        .getString(R.string.my_mutiHistory_title);
    this.groupTitles[1] = this.getString(R.string.my_localHistory_list);
    this.expandableAdapter = new HistoryAdapter(this.context, this.groupTitles,
        this.expandAdapterHandler, localArrayList);
  }

  /**
   * Clears the handler of each listed request, detaching it from this activity's Handler fields
   * after the parent's own release.
   */
  @Override
  protected final void releaseRequests()
  {
    super.releaseRequests();
    if (this.detailRequest != null)
      this.detailRequest.setHandler(null);
    if (this.deleteRequest != null)
      this.deleteRequest.setHandler(null);
    if (this.pendingRequest != null)
      this.pendingRequest.setHandler(null);
    if (this.playVideoRequest != null)
      this.playVideoRequest.setHandler(null);
    if (this.playRequest != null)
      this.playRequest.setHandler(null);
    if (this.downloadRequest != null)
      this.downloadRequest.setHandler(null);
    if (this.downloadInfoRequest != null)
      this.downloadInfoRequest.setHandler(null);
    if (this.playListRequest != null)
      this.playListRequest.setHandler(null);
  }

  /**
   * Returns one name-only HistoryVideo header per non-empty list of the current tab, or null when
   * that tab has nothing to show. For example, with an empty multi list and three local entries on
   * the history tab, the result is one header named groupTitles[1].
   */
  @Override
  public final List getGroupHeaders()
  {
    List localObject = new ArrayList();
    List localList;
    if (this.historyTabId == R.id.download_radio_downloading)
    {
      if ((this.multiHistoryList.size() != 0)
          || (this.localHistoryList.size() != 0))
      {
        localList = localObject;
        if (this.multiHistoryList.size() != 0)
        {
          HistoryVideo localHistoryVideo = new HistoryVideo();
          localHistoryVideo.name = this.groupTitles[0];
          localList.add(localHistoryVideo);
        }
        if (this.localHistoryList.size() != 0)
        {
          HistoryVideo localHistoryVideo = new HistoryVideo();
          localHistoryVideo.name = this.groupTitles[1];
          localList.add(localHistoryVideo);
        }
      }
      else
      {
        localList = null;
      }
    }
    else
    {
      localList = localObject;
      // For a historyTabId that matches neither tab, such as 0, an empty list is returned rather
      // than null.
      if (this.historyTabId == R.id.download_radio_finish)
        if ((this.finishedList.size() == 0)
            && (this.finishedList.size() == 0))
        {
          localList = null;
        }
        else
        {
          if (this.finishedList.size() != 0)
          {
            HistoryVideo localHistoryVideo = new HistoryVideo();
            localHistoryVideo.name = this.getString(R.string.my_play_list);
            localList.add(localHistoryVideo);
          }
          localList = localObject;
        }
    }
    return localList;
  }

  /**
   * Returns the child lists in the same order as getGroupHeaders, leaving out empty lists so the
   * two stay aligned. On the play-list tab the records are wrapped as HistoryVideos with name and
   * localId only.
   */
  @Override
  public final List getChildItems()
  {
    ArrayList localArrayList = new ArrayList();
    if (this.historyTabId == R.id.download_radio_downloading)
    {
      if (this.multiHistoryList.size() != 0)
        localArrayList.add(this.multiHistoryList);
      if (this.localHistoryList.size() != 0)
        localArrayList.add(this.localHistoryList);
    }
    else if (this.historyTabId == R.id.download_radio_finish)
      if (this.finishedList.size() != 0)
        localArrayList.add(toHistoryVideos(this.finishedList));
    return localArrayList;
  }

  @Override
  public final int getMenuResource()
  {
    return R.menu.menu_hostory_page;
  }

  /**
   * Handles the bulk delete screen's result: on OK it reads the chosen entries per group from
   * paramStore and deletes them locally or through a request. The request code is the delete menu
   * item's id.
   */
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2,
      Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // -1 is Activity.RESULT_OK; any other result, such as cancel, deletes nothing.
    if ((paramInt1 == R.id.menu_delete_hostory_id) && (paramInt2 == -1))
      try
    {
      HashMap params = this.paramStore.getParams();
      logger.info(">>>>>>onActivityResult>>>>>" + params.toString());
      // The params are copied before clearParams so the data stays readable after the store is
      // emptied.
      HashMap localHashMap = (HashMap) params.clone();
      this.paramStore.clearParams(getClass().getName());
      // contentList is only checked for null and then replaced by each group's list; the groups
      // come from childList.
      Object localObject = (List) localHashMap.get("contentList");
      if (localObject == null)
        throw new PageException(
            "play history page historys is null");
      List childList = (List) localHashMap.get("childList");
      int i = childList.size();
      if (this.historyTabId == R.id.download_radio_downloading)
      {
        for (int m = 0; m < i; m++)
        {
          // Groups with no chosen entries are skipped, so an empty group never reaches parseInt or
          // the delete calls.
          if (((List) childList.get(m)).size() == 0)
            continue;
          localObject = (List) childList.get(m);
          String str;
          // source 0 entries are stored locally, the others are deleted on the server
          if (Integer
              .parseInt(((HistoryVideo) ((List) childList
                  .get(m)).get(0)).source) == 0)
          {
            this.dataManager.deleteLocalHistories((List) localObject);
            this.refreshHandler.sendEmptyMessage(1);
          }
          else
          {
            // Server deletions keep the group in pendingDeleteList so buildDeleteIds can read it
            // and removeDeletedHistories can drop the same entries from multiHistoryList.
            this.pendingDeleteList = ((List) childList.get(m));
            str = buildDeleteIds();
            this.deleteIdsRequest = new RequestTask(0, str, 3);
            this.deleteIdsRequest.setHandler(this.deleteIdsHandler);
            requestManager.addRequest(this.deleteIdsRequest);
          }
        }
      }
      else if (this.historyTabId == R.id.download_radio_finish)
      {
        for (int k = 0; k < i; k++)
        {
          if (((List) childList.get(k)).size() == 0)
            continue;
          // Play-list groups arrive as HistoryVideos and are turned back into RecordItems carrying
          // localId before dataManager deletes them.
          List recordList = toRecordItems((List) childList.get(k));
          this.dataManager.deletePlayListItems(recordList);
          this.refreshHandler.sendEmptyMessage(1);
        }
      }
    }
    catch (PageException e)
    {
      // A missing contentList ends the handling here, and no deletion from the loops runs.
      e.printStackTrace();
      e.handle();
    }
  }

  /**
   * Sets the p_history layout again so the screen is laid out for the new configuration;
   * historyTabId keeps the tab that was chosen.
   */
  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    super.setContentLayout(R.layout.p_history);
  }

  /**
   * The layout is set through the parent's setContentLayout, not setContentView.
   */
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    super.setContentLayout(R.layout.p_history);
  }

  /**
   * Unless Constants.skipResume is set, reloads the data of the current tab: the history tab reads
   * local history at once and queues a server list request for resumeListHandler, while the
   * play-list tab rereads and redraws at once.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    if (!Constants.skipResume)
    {
      logger.e("----------onResume-------");
      // When needRefresh is set, the stored position is divided by 1000, for example 45000 becomes
      // 45.
      if (this.needRefresh)
        this.playArgs.history.position = (this.playArgs.history.position / 1000L);
      // When no tab has been chosen yet, neither branch runs and nothing is reloaded.
      if (this.historyTabId == R.id.download_radio_downloading)
      {
        this.localHistoryList = this.dataManager.getLocalHistory();
        String url = UrlConstants.baseUrl+UrlConstants.historyPath;
        this.resumeListRequest = new RequestTask(19,url , 3);
        this.resumeListRequest.setHandler(this.resumeListHandler);
        requestManager.addRequest(this.resumeListRequest);
      }
      else if (this.historyTabId == R.id.download_radio_finish)
      {
        this.finishedList = this.dataManager.getPlayList();
        this.finishedPlayList = toPlayInfoList(this.finishedList);
        reloadCurrentTab();
      }
    }
  }
}
