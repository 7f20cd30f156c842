/*
 * Builds the promotions and deals screen: a banner slider filled from a cached banner list, page
 * dots, previous and next arrows, a search control, and a list of promotion groups requested from
 * the server. onCreateView sizes the slider from the screen width, parses the cached banners into
 * slides and dots, wires the click listeners and starts the request with a
 * PromoDealResponseHandler; handlePromoDealResponse turns a response into groups and a list
 * adapter. The slider advances every five seconds through a main-thread Handler, and
 * startAutoScroll, stopAutoScroll and DealsPageListener share currentSlide and the pending
 * runnable. The timer is stopped in onPause and onDestroyView and restarted in onResume.
 */
package promotion.deals;

import app.storage.SharedPrefManager;
import app.network.ApiClient;
import app.util.AppUtilsKt;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import app.ui.adapters.PromotionGroupAdapter2;
import app.ui.adapters.PromotionAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PromotionCardGroup;
import com.galvovik.hometeamns.models.PromotionDealsData;
import com.galvovik.hometeamns.models.SliderData;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PagerArrowClickListener;

public final class PromotionsDealsFragment extends Fragment {

    /**
     * Banner slides parsed in onCreateView; its size sets the dot count, the slider's visibility
     * and the wrap point of the auto-scroll.
     */
    public final List<SliderData> sliderData = new ArrayList<>();
    /**
     * Rebuilt from scratch on each promo-deal response; groups whose card list came out empty are
     * left out.
     */
    public final List<PromotionCardGroup> promotionCardGroups = new ArrayList<>();
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Starts at -1 so the first automatic advance lands on slide 0; DealsPageListener overwrites
     * it with the page a user selects.
     */
    public int currentSlide = -1;
    public ViewPager2 viewPagerPromotions;
    /**
     * One inflated dot layout per slide, in slide order; cleared and refilled each time the view
     * is created.
     */
    public final List<View> dotViews = new ArrayList<>();

    public Runnable autoScrollRunnable;
    /**
     * Bound to the main looper so the posted slider updates run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("param1");
            bundle.getString("param2");
        }

        // Created before onCreateView, which hands it to both adapters; onResume logs the screen
        // view through it.
        firebaseAnalytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions_deals, container, false);

        viewPagerPromotions = view.findViewById(R.id.viewPager_promotion_deal);
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        final int width;

        // From API 30 the activity's Display supplies real metrics, older versions use the window
        // manager's default display; a null Display leaves widthPixels at its default.
        if (Build.VERSION.SDK_INT >= 30) {
            final Display display = requireActivity().getDisplay();
            if (display != null) display.getRealMetrics(displayMetrics);
        } else {
            final WindowManager windowManager = requireActivity().getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        width = displayMetrics.widthPixels;
        final int margin = (int) GlobalFunctionKt.dpToPx(requireContext(), 22.0F);
        // The slider keeps a height of 2.5/8 of its width.
        final int imageWidth = width - (margin * 2);
        // For example, a 1080 px wide screen with a 66 px margin gives imageWidth 948 and height
        // 948 * 2.5 / 8 = 296.25, truncated to 296.
        final int imageHeight = (int) (imageWidth * 2.5 / 8.0F);

        // Width matches the parent while both margins inset it, so on a parent spanning the screen
        // the drawn width equals the imageWidth the height came from.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        params.leftMargin = margin;
        params.rightMargin = margin;
        viewPagerPromotions.setLayoutParams(params);

        // The slider is rebuilt only while attached; dots, slides and the old adapter are cleared
        // first so recreating the view does not duplicate them, and the arrow, search and network
        // setup below runs either way.
        if (isAdded()) {
            ((LinearLayout) view.findViewById(R.id.ln_dot_layout_promotion_deal)).removeAllViews();
            dotViews.clear();
            sliderData.clear();
            final ViewPager2 view_pager = view.findViewById(R.id.viewPager_promotion_deal);
            view_pager.setAdapter(null);
            final String bannerList = SharedPrefManager.Companion.getInstance(requireContext()).getBannerList();

            // Without a cached banner list sliderData stays empty, and the slider and dot row are
            // hidden below.
            if (bannerList != null) {

                try {
                    final JSONArray jsonArray = new JSONArray(bannerList);

                    // Only entries whose banner_type_name equals promotion, ignoring case, become
                    // slides; other banner types are skipped.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        final JSONObject item = jsonArray.optJSONObject(j);
                        final String imageUrl = item.optString("url");
                        final String cta = item.optString("cta_url");

                        if ("promotion".equalsIgnoreCase(item.optString("banner_type_name"))) {
                            sliderData.add(new SliderData(imageUrl, cta));
                        }
                    }

                } catch (final JSONException e) {
                    // Only the JSONArray constructor here can throw, so a malformed list leaves
                    // sliderData empty.
                    e.printStackTrace();
                }
            }

            final PromotionAdapter adapter = new PromotionAdapter(requireActivity(), sliderData, firebaseAnalytics);
            viewPagerPromotions.setAdapter(adapter);
            // Registers the page change callback on the pager
            viewPagerPromotions.registerOnPageChangeCallback(new DealsPageListener(this));
            int j = 0;

            // One dot per slide, with only the first marked selected to match the pager's initial
            // page 0.
            while (j < sliderData.size()) {
                final View dotLayout = getLayoutInflater().inflate(R.layout.dot_layout, null, false);
                ((ImageView) dotLayout.findViewById(R.id.img_dot_layout)).setImageResource(j == 0 ? R.drawable.selected_dot_2 : R.drawable.default_dot_2);
                ((LinearLayout) view.findViewById(R.id.ln_dot_layout_promotion_deal)).addView(dotLayout);
                dotViews.add(dotLayout);
                j = j + 1;
            }

            // Slider and dot row are shown only when at least one promotion banner exists.
            final int sliderDataSize = sliderData.size();
            ((RelativeLayout) view.findViewById(R.id.rlt_promotion_deal_slider)).setVisibility((sliderDataSize > 0) ? View.VISIBLE : View.GONE);
            ((LinearLayout) view.findViewById(R.id.ln_dot_layout_promotion_deal)).setVisibility((sliderDataSize > 0) ? View.VISIBLE : View.GONE);
            // Also called from onResume; since startAutoScroll stops any earlier task first, both
            // calls leave one pending runnable.
            startAutoScroll();
        }

        // Prev slider navigation listeners
        ((RelativeLayout) view.findViewById(R.id.rlt_promotion_deal_slider_prev)).setOnClickListener(new PagerArrowClickListener(0, this));

        // Next slider navigation listeners
        ((RelativeLayout) view.findViewById(R.id.rlt_promotion_deal_slider_next)).setOnClickListener(new PagerArrowClickListener(1, this));

        // Search Listener
        ((RelativeLayout) view.findViewById(R.id.rlt_search_promotion)).setOnClickListener(new SearchClickListener(this, view));


        // get promo and deals
        new ApiClient(getActivity()).get(SharedPrefManager.Companion.getInstance(requireContext()).getAccessToken(),
                "/deals_promo_voucher/v5", true, false, false,
                new PromoDealResponseHandler(this, view));

        return view;
    }

    /**
     * Rebuilds promotionCardGroups from the response's data.items array and installs a fresh group
     * adapter on the deals RecyclerView. Each item becomes a group of its cards, and every card
     * also carries its group's id. A missing data or items key leaves the list empty, yet the
     * empty adapter is still set, replacing what was shown.
     */
    public static final void handlePromoDealResponse(PromotionsDealsFragment fragment, final View view, JSONObject response) {
        fragment.promotionCardGroups.clear();

        final JSONObject data = response.optJSONObject("data");
        if (data != null) {
            final JSONArray items = data.optJSONArray("items");
            if (items != null) {
                final int length = items.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject item = items.optJSONObject(i);
                    final int id = item.optInt("id");
                    final String name = item.optString("name");
                    final int displayType = item.optInt("display_type");
                    final JSONArray cards = item.optJSONArray("items");
                    final ArrayList<PromotionDealsData> promotionDealsDataList = new ArrayList<>();
                    if (cards != null) {
                        final int size = cards.length();
                        for (int j = 0; j < size; j++) {
                            final JSONObject card = cards.optJSONObject(j);
                            final Object idObj = card.opt("id");
                            // Card ids may be numbers or strings, so the raw value is turned into
                            // text; a missing id becomes an empty string.
                            final String id_2 = idObj == null ? "" : idObj.toString();


                            final String image = card.optString("image");
                            final String innerName = card.optString("name");
                            final String discount = card.optString("discount");
                            final String dealType = card.optString("deal_type");

                            promotionDealsDataList.add(new PromotionDealsData(
                                    id_2,
                                    image,
                                    innerName,
                                    discount,
                                    id,
                                    dealType));
                        }
                    }
                    // Groups without an items array, or whose array is empty, are dropped.
                    if (promotionDealsDataList.size() > 0) {
                        fragment.promotionCardGroups.add(new PromotionCardGroup(id, name, displayType, promotionDealsDataList));
                    }
                }
            }
        }

        final PromotionGroupAdapter2 adapter = new PromotionGroupAdapter2(fragment.promotionCardGroups, fragment.requireActivity(), true, fragment.firebaseAnalytics);
        // Item clicks go to a PromoGroupClickHandler bound to this fragment.
        adapter.onItemClickListener = new PromoGroupClickHandler(fragment);

        final RecyclerView view2 = view.findViewById(R.id.recycler_view_promotion_deal);
        final Context contextPromoDeal = view2.getContext();
        // A new layout manager and adapter are set on every response, replacing the previous ones.
        view2.setLayoutManager(new LinearLayoutManager(contextPromoDeal));
        view2.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped before the view goes away, because the runnable touches
        // viewPagerPromotions and dotViews.
        stopAutoScroll();
        View view = getView();
        if (view != null) {
            final RecyclerView recyclerView = view.findViewById(R.id.recycler_view_promotion_deal);
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused screens do not advance; onResume restarts the timer only when slides exist.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, not just the first display.
        AppUtilsKt.logScreenView(firebaseAnalytics, "member_promotion_homepage");

        if (isAdded()) {
            if (sliderData.size() > 0) {
                startAutoScroll();
            }
        }
    }

    /**
     * Static accessor for the pager field; it is null until onCreateView has run.
     */
    public static final ViewPager2 getViewPager(PromotionsDealsFragment fragment) {
        return fragment.viewPagerPromotions;
    }

    public final void stopAutoScroll() {
        if (autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
        // Removing only the stored runnable would miss other posts; passing null clears every
        // callback and message queued on this fragment's handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Begins by stopping, so calls from onCreateView, onResume and DealsPageListener do not stack
     * loops; the first advance and each later one wait five seconds.
     */
    public final void startAutoScroll() {
        stopAutoScroll();
        if (isAdded() && sliderData.size() > 0) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (sliderData.size() > 0) {
                            // With 3 slides the index goes 0 to 1, 1 to 2, and at 2 the test 2 + 2
                            // > 3 wraps it to 0; from -1 it goes to 0.
                            currentSlide = currentSlide + 2 > sliderData.size() ? 0 : currentSlide + 1;
                            viewPagerPromotions.setCurrentItem(currentSlide);
                            GlobalFunctionKt.updatePageDots(currentSlide, dotViews);
                        }

                        // Reposts only while isAdded() is true; once false, the loop stops until
                        // startAutoScroll runs again.
                        handler.postDelayed(this, 5000L);
                    }
                }
            };
            handler.postDelayed(autoScrollRunnable, 5000L);
        }
    }
}
