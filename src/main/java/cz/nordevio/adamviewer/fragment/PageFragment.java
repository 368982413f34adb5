/*
 * Shows one tab of the downloaded app data as a pull-to-refresh list of pages, with a rotating
 * banner above it and a search box that filters the pages. onViewCreated either uses app data that
 * is already held or asks AdamClient to download it. Pulling the list or calling
 * refreshFragmentContent asks for it again, and the answer comes back through onJsonDownload or
 * onErrorDownload. onJsonDownload stores the tab and its pages in pageList and tabSaved, which the
 * search watcher and the options menu read later. It then fills the list as plain, image or modern
 * rows, or flattens the pages into a blog feed. The banner timer is restarted on each load and
 * cancelled in onDestroyView.
 */
package cz.nordevio.adamviewer.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.BlogListAdapter;
import cz.nordevio.adamviewer.adapter.PageSearchListAdapter;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class PageFragment extends BaseFragment implements OnJsonDownlodListener {
    @InjectView(R.id.list)
    private PullToRefreshListView mList;

    @InjectView(R.id.no_content)
    private TextView mNoContent;

    @InjectView(R.id.banner)
    private ImageView mBannerView;
    @InjectView(R.id.search_layout)
    private View searchLayout;
    @InjectView(R.id.search_et)
    private EditText searchEt;

    /**
     * The tab's own page list, set by onJsonDownload. Rendering and search work on copies or new
     * lists built from it, so rows removed for the header never leave it.
     */
    List<Page> pageList;
    /**
     * Null until the first onJsonDownload; until then the search watcher does nothing and the menu
     * takes the non-blog branch.
     */
    Tab tabSaved;

    private ImageView mImageHeader;
    private TextView mTitleHeader;
    private TextView mSubtitleHeader;
    private View mListHeader;
    private View mHeaderView;
    private View mSearchView;

    @InjectView(R.id.search_image)
    private ImageView searchImage;

    private Timer mBannerTimer;

    /**
     * milliseconds
     */
    public final long BANNER_SWITCH_TIME = 10000;

    public final static String TAG = PageFragment.class.getSimpleName();

    /**
     * The position is kept in the arguments and is read later as an index into the downloaded tab
     * list and passed on to PageDetailFragment.
     */
    public static PageFragment newInstance(int position) {
        PageFragment f = new PageFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_page, container, false);


        // The header views are inflated without a parent because they are attached to the list
        // later with addHeaderView, not to the layout.
        mHeaderView = inflater.inflate(R.layout.image_list_header, null);
        mSearchView = inflater.inflate(R.layout.search_list_header, null);
        mListHeader = mHeaderView.findViewById(R.id.image_list_header_view);
        mTitleHeader = (TextView) mHeaderView.findViewById(R.id.title);
        mImageHeader = (ImageView) mHeaderView.findViewById(R.id.image);
        mSubtitleHeader = (TextView) mHeaderView.findViewById(R.id.subtitle);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search box starts hidden and is shown or hidden by the search menu item.
        searchLayout.setVisibility(View.GONE);


        MobileApps mobileApps = getMobileApps();

        // Data already loaded is shown at once and is not downloaded again; a fresh download
        // happens only when none is held, on pull or on refreshFragmentContent.
        if (mobileApps != null)
            onJsonDownload(mobileApps);
        else
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Each pull starts a new download, and the list's refresh indicator is stopped in
                // onJsonDownload or onErrorDownload.
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), PageFragment.this);
            }
        });

        searchEt.setHint(Vocabulary.getFromPreferences(getActivity()).get("page_search_hint"));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchQuery, int start, int before, int count) {
                // Each keystroke rebuilds the filtered list and a new adapter from the full
                // pageList. Each match's index in pageList is kept alongside it, so a tap opens
                // the right page even when rows are filtered out.
                if (tabSaved != null) {

                    Tab.Config.Display display = tabSaved.getConfig().getDisplay();
                    int tabPosition = getArguments().getInt("position");
                    String search = searchQuery.toString().toLowerCase();

                    List<Page> pageListFiltered = new ArrayList<>();
                    final List<Integer> pageListPositions = new ArrayList<>();

                    // Filtering compares lower-cased title and subtitle against the lower-cased
                    // query, so a search for "news" matches "News". An empty query matches every
                    // page. A page without a title is matched by its subtitle alone.
                    for (int i = 0; i < pageList.size(); i++) {
                        Page p = pageList.get(i);
                        if((p.getTitle() != null && p.getTitle().toLowerCase().contains(search)) || p.getSubtitle().toLowerCase().contains(search)) {
                            pageListFiltered.add(p);
                            pageListPositions.add(i);
                        }
                    }

                    // The modern header is taken off while a query is typed, so for a query like
                    // "a" the first page shows as an ordinary row if it matches.
                    if(tabSaved.getConfig().getDisplay() == Tab.Config.Display.modern_list && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ListView listView = mList.getRefreshableView();
                        listView.removeHeaderView(mHeaderView);
                    }

                    // When the query is cleared again, the header is rebuilt and addHeader removes
                    // the first page from the filtered list so that it is not shown twice.
                    if (tabSaved.getConfig().getDisplay() == Tab.Config.Display.modern_list && search.length() == 0) {
                        ListView listView = mList.getRefreshableView();
                        addHeader(listView, pageListFiltered);
                    }

                    Tab.Config.ShowTime showTime = tabSaved.getConfig().getShowTime();

                    // Only the plain, image and modern displays are filtered. For a blog tab,
                    // typing leaves the feed as it is.
                    if (display != null && (display.equals(Tab.Config.Display.image_list) || display.equals(Tab.Config.Display.modern_list) || display.equals(Tab.Config.Display.list))) {

                        // Fake modern list as image list, but with modern tab
                        if (display == Tab.Config.Display.modern_list)
                            display = Tab.Config.Display.image_list;

                        final PageSearchListAdapter pageAdapter = new PageSearchListAdapter(getBaseActivity());
                        pageAdapter.setData(pageListFiltered, display, showTime);
                        mList.setAdapter(pageAdapter);

                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ((MainActivity) getActivity()).replaceFragment(PageDetailFragment.newInstance(pageListPositions.get(position-1), tabPosition), PageDetailFragment.TAG, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addHeader(ListView listView, List<Page> pageList) {
        listView.removeHeaderView(mHeaderView);

        // Check if it is not empty
        if (pageList.size() > 0) {

            listView.addHeaderView(mHeaderView);

            Page page = pageList.get(0);

            // The full-size image URL. When there is none, the header image view is left with
            // whatever it showed before.
            String image = Utils.getImageUrl(page, Utils.ImageSize.full);

            if (image != null) {
                Picasso.with(getActivity()).
                        load(image).
                        into(mImageHeader);
            }

            mTitleHeader.setText(page.getTitle());
            // A subtitle that is blank after trimming hides the subtitle line instead of leaving
            // an empty gap.
            if (page.getSubtitle().trim().length() > 0) {
                mSubtitleHeader.setText(page.getSubtitle());
                mSubtitleHeader.setVisibility(View.VISIBLE);
            } else {
                mSubtitleHeader.setVisibility(View.GONE);
            }
            mSubtitleHeader.setText(page.getSubtitle());

            mListHeader.setVisibility(View.VISIBLE);

            //remove item from the list
            pageList.remove(page);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addSearchHeader(ListView listView, List<Page> pageList) {
        listView.addHeaderView(mSearchView);

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroyView() {
        if (mBannerTimer != null)
            mBannerTimer.cancel();
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        menu.clear();
        // Without app data (a screen restored before its download) the menu stays empty until
        // onJsonDownload rebuilds it.
        if (getMobileApps() == null)
            return;

        MenuItem item;

        if(tabSaved != null && tabSaved.getConfig().getDisplay() == Tab.Config.Display.blog) {

            // The CLIENT_DATA preference selects the menu variant that has a menu-page icon and a
            // logout entry.
            if (AppPreferences.getBooleanPreferences(getActivity(), AppPreferences.Pref.CLIENT_DATA)) {
                inflater.inflate(R.menu.notification_feedback_logout, menu);
                menu.findItem(R.id.action_menu_page).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_menu, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                menu.findItem(R.id.action_client_logout).setTitle(vocabulary.get("other_logout"));
            } else
                inflater.inflate(R.menu.notification_feedback, menu);

            menu.findItem(R.id.action_push_button).setTitle(vocabulary.get("push_list")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
            menu.findItem(R.id.action_feedback_button).setTitle(vocabulary.get("other_action_feedback")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

        } else {
            if (AppPreferences.getBooleanPreferences(getActivity(), AppPreferences.Pref.CLIENT_DATA)) {
                inflater.inflate(R.menu.search_notification_feedback_logout, menu);
                menu.findItem(R.id.action_menu_page).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_menu, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                menu.findItem(R.id.action_client_logout).setTitle(vocabulary.get("other_logout"));
            } else
                inflater.inflate(R.menu.search_notification_feedback, menu);

            // Only the non-blog menus contain the search item that toggles the search box in
            // onOptionsItemSelected.
            item = menu.findItem(R.id.action_search_button);
            item.setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_search, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

            menu.findItem(R.id.action_menu_page).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_menu, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
            menu.findItem(R.id.action_push_button).setTitle(vocabulary.get("push_list"));
        }

        item = menu.findItem(R.id.action_feedback_button).setTitle(vocabulary.get("other_action_feedback"));

        // The feedback item is shown only when the app data defines feedback.
        if (getMobileApps().getFeedback() != null) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case R.id.action_search_button:
                // Each press flips the search box between hidden and visible. It takes no space
                // while hidden.
                if (searchLayout.getVisibility() == View.GONE)
                    searchLayout.setVisibility(View.VISIBLE);
                else
                    searchLayout.setVisibility(View.GONE);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * When the tab has banners, the first one is shown at once (delay 0) and the next one every
     * BANNER_SWITCH_TIME ms. When it has none, the banner view is hidden. A timer of an earlier
     * load (a refresh) is stopped first.
     */
    private void setBannerTimer(Tab tab) {
        if (mBannerTimer != null)
            mBannerTimer.cancel();
        if (tab.getBannerList().size() > 0) {
            mBannerTimer = new Timer();
            mBannerTimer.schedule(new BannerTimerTask(tab.getBannerList()), 0, BANNER_SWITCH_TIME);
        } else {
            mBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Timer task that walks the banner list in a loop. With three banners the runs show 0, 1, 2,
     * 0, 1 and so on. The list is the one the tab holds and is read on the timer thread.
     */
    class BannerTimerTask extends TimerTask {
        private List<Banner> mBannerList;
        private int bannerPosition = 0;

        public BannerTimerTask(List<Banner> bannerList) {
            mBannerList = bannerList;
        }

        @Override
        public void run() {
            switchBanner(mBannerList.get(bannerPosition));
            // The index wraps to 0 after the last banner, so it stays in range for a list of any
            // non-zero size.
            if (bannerPosition + 1 < mBannerList.size()) {
                bannerPosition++;
            } else {
                bannerPosition = 0;
            }
        }
    }

    private void switchBanner(final Banner banner) {
        AdamLog.i(TAG, "switch banner");
        // The timer runs on a background thread, so view changes are posted to the UI thread. A
        // tick that lands while the tab is being left finds no activity and is skipped.
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                // The banner is scaled to the full screen width with its aspect ratio kept. With a
                // 1080 px wide screen and a 540 x 200 banner the quotient is 2.0 and the view gets
                // 400 px of height; the int cast drops any fraction.
                float bannerQuotient = (float) Utils.getScreenDimensions(getBaseActivity()).x / banner.getWidth();
                mBannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (banner.getHeight() * bannerQuotient)));
                mBannerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A banner with an empty link still loads its image, but a tap on it opens
                        // nothing.
                        if (!banner.getLink().isEmpty()) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                            startActivity(webIntent);
                        }
                    }
                });
                Picasso.with(getActivity())
                        .load(banner.getUrl())
                        .into(mBannerView);
            }
        });
    }


    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onJsonDownload(MobileApps apps) {
        // The data can arrive after the tab was left.
        if (getActivity() == null)
            return;

        Vocabulary.getFromPreferences(getActivity());
        final int tabPosition = getArguments().getInt("position");
        final Tab tab = apps.getTabList().get(tabPosition);

        ListView listView = mList.getRefreshableView();

        // The old modern header is taken off before the new data is drawn, so a refresh can add it
        // again without duplicating it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            listView.removeHeaderView(mHeaderView);

        setBannerTimer(tab);

        ColorSchema colorSchema = apps.getConfig().getColorSchema();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mList.setDividerDrawable(new ColorDrawable(colorSchema.getBgPrimary()));

        searchImage.setImageDrawable(GraphicsHelper.getColoredDrawable(getActivity(), R.drawable.abc_ic_search_api_holo_light, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));


        pageList = tab.getPageList();
        tabSaved = tab;

        // Rebuilds the action bar menu now that tabSaved is known, since the menu items depend on
        // the tab's display and on the app data.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActivity().invalidateOptionsMenu();

        // A tab without pages hides the list and shows the no-content text instead.
        if (pageList.size() == 0) {
            mList.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);

            // A copy, because addHeader removes the first page from the list it is given and the
            // tab's own list must stay whole for search and detail views.
            List<Page> pageListCopy = new ArrayList<Page>(pageList);

            final Tab.Config.Display display = tab.getConfig().getDisplay();
            final Tab.Config.ShowTime showTime = tab.getConfig().getShowTime();

            if (display == Tab.Config.Display.modern_list && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                addHeader(listView, pageListCopy);

            Log.d("test", "display" + display);
            if (display != null && (display.equals(Tab.Config.Display.image_list) || display.equals(Tab.Config.Display.modern_list) || display.equals(Tab.Config.Display.list))) {

                final PageSearchListAdapter pageAdapter = new PageSearchListAdapter(getBaseActivity());

                mList.setAdapter(pageAdapter);

                pageAdapter.setData(pageListCopy, display, showTime);

                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((MainActivity) getActivity()).replaceFragment(PageDetailFragment.newInstance(position - 1, tabPosition), PageDetailFragment.TAG, true);
                    }
                });
            } else {
                // Any other display, including blog, shows every page expanded in one feed. Each
                // page adds, in this order, its title, its header image, each html or image
                // content block in sequence, and its date, skipping whatever is null. Other
                // content types add nothing.
                final List<BlogListAdapter.BlogItem> blogList = new ArrayList<BlogListAdapter.BlogItem>();

                for (Page page : pageListCopy) {

                    if (page.getTitle() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.title);
                        bi.setTitle(page.getTitle());
                        blogList.add(bi);
                    }

                    if (page.getImage() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.headerImage);
                        bi.setImage(page.getImage());
                        blogList.add(bi);
                    }

                    for (Content content : page.getContentList()) {
                        if (content.getType() == Content.Type.html) {
                            BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                            bi.setType(BlogListAdapter.BlogItem.Type.html);
                            bi.setHtml(content.getHtml());
                            blogList.add(bi);
                        }

                        if (content.getType() == Content.Type.image) {
                            BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                            bi.setType(BlogListAdapter.BlogItem.Type.image);
                            bi.setImage(content.getImage());
                            blogList.add(bi);
                        }

                    }

                    if (page.getDateFromMoreNice() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.date);
                        bi.setDate(page.getDateFromMoreNice());
                        blogList.add(bi);
                    }
                }

                // Dividers are removed so that the blog items of a page run together without gaps.
                listView.setDivider(null);
                listView.setDividerHeight(0);

                BlogListAdapter blogListAdapter = new BlogListAdapter((BaseFragmentActivity) getActivity());
                blogListAdapter.setData(blogList, display, showTime);
                mList.setAdapter(blogListAdapter);
            }
        }

        mList.onRefreshComplete();
    }


    /**
     * Starts a new download of the app data; the result comes back through onJsonDownload or
     * onErrorDownload.
     */
    @Override
    public void refreshFragmentContent() {
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // The error can arrive after the tab was left, and building a dialog needs an activity.
        if (getActivity() == null)
            return;
        // Stops the refresh indicator so a failed pull does not spin forever, then shows the
        // message in a plain dialog.
        mList.onRefreshComplete();
        new AlertDialog.Builder(getActivity()).setMessage(messageRes).setNeutralButton("OK", null).show();
    }

}
