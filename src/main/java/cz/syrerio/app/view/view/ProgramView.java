/*
 * Builds a program screen from a Program: a first tab row of days, an optional second row of
 * rooms, and a list of program details whose content opens in a dialog when a row is tapped. When
 * a favorites set is given, the room row is hidden and the list shows, for the selected day, the
 * details of every room whose id is in that set. Unliking a row removes its id from that same set.
 * Without favorites, choosing a day refills the room row and choosing a room loads that room's
 * details. Tab listeners drive every update, and the order in which tabs and listeners are added
 * decides which callbacks fire at start.
 */
package cz.syrerio.app.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.ProgramDetail;
import cz.syrerio.app.service.model.appdata.ProgramFirstItem;
import cz.syrerio.app.service.model.appdata.ProgramSecondItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.adapter.ProgramAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class ProgramView extends LinearLayout {
    /**
     * Each flag lets the first reselect of its tab row load content once; later reselects by the
     * user do nothing.
     */
    private boolean mFirstSelect = true;
    private boolean mSecondSelect = true;
    /**
     * Name of the room tab chosen last, so that switching days selects the room with the same name
     * when the new day has one.
     */
    private CharSequence mLastSecondSelectedTabName = "";

    private Theme mTheme;
    private Section mSection;
    private Program mProgram;
    /**
     * Null in normal mode; when set, it is the caller's set of favorite ids as strings, and
     * unliking changes it in place.
     */
    private Set<String> mFavorites;

    private TabLayout mTabLayoutFirst;
    private TabLayout mTabLayoutSecond;
    private TextView mProgramInfo;
    private WebView mProgramText;
    private RecyclerView mProgramList;
    private ProgramAdapter mProgramAdapter;
    /**
     * The same list instance is shared with the adapter and the click listener, so it is refilled
     * rather than replaced.
     */
    private ArrayList<ProgramDetail> mProgramDetails;

    public ProgramView(Context context, Theme theme, Section section, Program program) {
        super(context);
        mTheme = theme;
        mSection = section;
        mProgram = program;
        init(context);
    }

    /**
     * Passing favorites switches the view to favorites mode for its whole life; the set is
     * assigned before init because init reads it.
     */
    public ProgramView(Context context, Theme theme, Section section, Program program, Set<String> favorites) {
        super(context);
        mTheme = theme;
        mSection = section;
        mProgram = program;
        mFavorites = favorites;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.program, this);

        setOrientation(LinearLayout.VERTICAL);

        mTabLayoutFirst = findViewById(R.id.tab_layout_first);
        mTabLayoutSecond = findViewById(R.id.tab_layout_second);

        setTabLayoutTheme(mTabLayoutFirst);
        setTabLayoutTheme(mTabLayoutSecond);

        mProgramInfo = findViewById(R.id.program_info);
        mProgramText = findViewById(R.id.program_text);
        mProgramList = findViewById(R.id.program_list);

        ProgramAdapter.RecyclerViewClickListener listener = (v, position) -> {
            ProgramDetail detail = mProgramDetails.get(position);
            if (detail != null) {
                String content = detail.getContent();

                if (content != null && !content.equals("")) {
                    showProgramDetailContent(content);
                }
            }
        };

        mProgramDetails = new ArrayList<>();
        mProgramAdapter = new ProgramAdapter(context, mProgramDetails, mTheme, listener);
        mProgramList.setHasFixedSize(true);
        mProgramList.setAdapter(mProgramAdapter);

        if (mFavorites != null) {
            mProgramAdapter.setOnItemLikeListener((programId, position, active) -> {
                if (!active) {
                    mFavorites.remove(String.valueOf(programId));

                    // An unliked row leaves both the set and the list; the range update rebinds
                    // every row from the removed position to the end, so each row holds its new
                    // position for later clicks and likes.
                    mProgramDetails.remove(position);
                    mProgramAdapter.notifyItemRemoved(position);
                    mProgramAdapter.notifyItemRangeChanged(position, mProgramAdapter.getItemCount() - position);

                    // The placeholder text is shown only after the last row has finished
                    // detaching, so the removal animation completes first; the listener then
                    // removes itself, so later detaches on another day leave the list shown.
                    if (mProgramDetails.size() == 0) {
                        mProgramList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                            @Override
                            public void onChildViewAttachedToWindow(@NonNull View view) {
                            }

                            @Override
                            public void onChildViewDetachedFromWindow(@NonNull View view) {
                                mProgramList.removeOnChildAttachStateChangeListener(this);
                                showProgramText();
                            }
                        });
                    }
                }
            });
        }

        setProgram();
    }

    /**
     * Renders the section's first text as HTML into the WebView and shows it; a section without
     * texts leaves the WebView as it was.
     */
    private void showProgramText() {
        if (mSection.getTexts().size() != 0) {
            ContentParser contentParser = new ContentParser(mTheme, mSection.getTexts().get(0).getContent());
            String htmlText = contentParser.parse();

            String baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";

            mProgramText.setVisibility(VISIBLE);
            mProgramText.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", "");
        }
    }

    /**
     * Shows a detail's content as parsed HTML in a WebView inside a dialog styled by
     * ProgramDetailContentDialog; nothing is shown when no inflater service is available.
     */
    private void showProgramDetailContent(String content) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View contentView = inflater.inflate(R.layout.program_detail_content, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ProgramDetailContentDialog);
            AlertDialog alertDialog = builder.create();

            ContentParser contentParser = new ContentParser(mTheme, content);
            String htmlText = contentParser.parse();

            String baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            WebView contentWebView = contentView.findViewById(R.id.content_webview);
            contentWebView.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", "");

            alertDialog.setView(contentView);
            alertDialog.show();
        }
    }

    /**
     * With no program, only the info message is shown and no tab or listener is set up.
     */
    private void setProgram() {
        if (mProgram == null) {
            mProgramInfo.setVisibility(VISIBLE);
            return;
        }

        ArrayList<ProgramFirstItem> programFirstItems = mProgram.getProgram();

        // Sorts the program's own day list in place, so tab index i shows the day with the i-th
        // smallest order.
        Collections.sort(programFirstItems, (p1, p2) -> Integer.compare(p1.getOrder(), p2.getOrder()));

        for (ProgramFirstItem item : programFirstItems) {
            mTabLayoutFirst.addTab(mTabLayoutFirst.newTab().setText(item.getName()));
        }

        allotEachTabWithEqualWidth(mTabLayoutFirst);

        // The listener is added after the tabs, so the auto-selection of the first added tab fires
        // no callback.
        mTabLayoutFirst.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mFavorites != null) {
                    setProgramContent();
                } else {
                    fillSecondTabLayout(getProgramSecondItems(programFirstItems, tab.getText()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Selecting tab 0 below targets the tab already auto-selected on add, so it arrives
            // here as a reselect; the flag lets that one call load the first day.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (mFirstSelect) {
                    if (mFavorites != null) {
                        setProgramContent();
                    } else {
                        fillSecondTabLayout(getProgramSecondItems(programFirstItems, tab.getText()));
                    }

                    mFirstSelect = false;
                }
            }
        });

        TabLayout.Tab firstTab = mTabLayoutFirst.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }

        // In favorites mode the room row gets no tabs, so its selected position stays -1, which
        // findProgramByOrders treats as all rooms.
        if (mFavorites != null) {
            mTabLayoutSecond.setVisibility(GONE);
        } else {
            // By now the day reselect has filled the room row, and its first tab was
            // auto-selected, so this listener starts after that selection and the select below
            // comes in as a reselect.
            mTabLayoutSecond.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mLastSecondSelectedTabName = tab.getText();
                    setProgramContent();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (mSecondSelect) {
                        mLastSecondSelectedTabName = tab.getText();
                        setProgramContent();

                        mSecondSelect = false;
                    }
                }
            });

            TabLayout.Tab secondTab = mTabLayoutSecond.getTabAt(0);
            if (secondTab != null) {
                secondTab.select();
            }
        }
    }

    /**
     * Loads the list for the selected day and room. An empty result shows the section text in
     * favorites mode and the info message otherwise; a non-empty result hides that fallback.
     */
    private void setProgramContent() {
        int firstTabPosition = mTabLayoutFirst.getSelectedTabPosition();
        int secondTabPosition = mTabLayoutSecond.getSelectedTabPosition();

        ArrayList<ProgramDetail> programDetails = findProgramByOrders(firstTabPosition, secondTabPosition);
        programDetails = getFavoriteProgramDetails(programDetails);

        // Null only without favorites, when no day or room has an order matching the selected
        // positions; the screen is then left unchanged.
        if (programDetails != null) {
            if (programDetails.size() == 0) {
                if (mFavorites != null) {
                    showProgramText();
                } else {
                    mProgramInfo.setVisibility(VISIBLE);
                }
            } else {
                if (mFavorites != null) {
                    mProgramText.setVisibility(GONE);
                } else {
                    mProgramInfo.setVisibility(GONE);
                }
            }

            mProgramAdapter.setDay(mTabLayoutFirst.getTabAt(firstTabPosition).getText());

            if (mFavorites == null) {
                mProgramAdapter.setRoom(mTabLayoutSecond.getTabAt(secondTabPosition).getText());
            }

            Collections.sort(programDetails, (p1, p2) -> Integer.compare(p1.getOrder(), p2.getOrder()));

            // A stable sort by time on top of the order sort keeps items at the same time in their
            // given order; items without a time come first, as an empty time does.
            if (mFavorites != null) {
                Collections.sort(programDetails, (p1, p2) -> {
                    if (p1.getTime() != null && p2.getTime() != null) {
                        return p1.getTime().compareToIgnoreCase(p2.getTime());
                    }
                    return Boolean.compare(p2.getTime() == null, p1.getTime() == null);
                });
            }

            mProgramDetails.clear();
            mProgramDetails.addAll(programDetails);
            mProgramAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the day whose order equals the first tab position. A room position of -1 gathers every
     * room's details into a new list and writes each room's name onto its details; any other
     * position returns the matching room's own list. Example: positions 1 and 2 return the room
     * with order 2 under the day with order 1; no match gives null.
     */
    private ArrayList<ProgramDetail> findProgramByOrders(int firstTabPosition, int secondTabPosition) {
        for (ProgramFirstItem firstItem : mProgram.getProgram()) {
            if (firstItem.getOrder() == firstTabPosition) {
                if (secondTabPosition != -1) {
                    for (ProgramSecondItem secondItem : firstItem.getContent()) {
                        if (secondItem.getOrder() == secondTabPosition) {
                            return secondItem.getContent();
                        }
                    }
                } else {
                    ArrayList<ProgramDetail> programDetails = new ArrayList<>();
                    for (ProgramSecondItem secondItem : firstItem.getContent()) {
                        for (ProgramDetail programDetail : secondItem.getContent()) {
                            programDetail.setRoom(secondItem.getName());
                        }
                        programDetails.addAll(secondItem.getContent());
                    }
                    return programDetails;
                }
            }
        }
        return null;
    }

    /**
     * In favorites mode, returns a new list of only the details whose id, as a string, is in the
     * set, and an empty list for null input; otherwise it returns the input unchanged.
     */
    private ArrayList<ProgramDetail> getFavoriteProgramDetails(ArrayList<ProgramDetail> programDetails) {
        if (mFavorites != null) {
            ArrayList<ProgramDetail> favoriteProgramDetails = new ArrayList<>();

            if (programDetails != null) {
                for (ProgramDetail item : programDetails) {
                    if (mFavorites.contains(String.valueOf(item.getId()))) {
                        favoriteProgramDetails.add(item);
                    }
                }
            }

            return favoriteProgramDetails;
        }

        return programDetails;
    }

    /**
     * Rebuilds the room row for a day; with no rooms it hides the row, shows the info message and
     * empties the list.
     */
    private void fillSecondTabLayout(ArrayList<ProgramSecondItem> programSecondItems) {
        mTabLayoutSecond.removeAllTabs();

        if (programSecondItems.size() == 0) {
            mTabLayoutSecond.setVisibility(GONE);
            mProgramInfo.setVisibility(VISIBLE);
            mProgramDetails.clear();
            mProgramAdapter.notifyDataSetChanged();

            return;
        } else {
            mTabLayoutSecond.setVisibility(VISIBLE);
            mProgramInfo.setVisibility(GONE);
        }

        // Copied before the loop because adding the first tab auto-selects it, and the room
        // listener then overwrites mLastSecondSelectedTabName with that tab's name.
        String lastSecondSelectedTabName = mLastSecondSelectedTabName.toString();

        for (ProgramSecondItem item : programSecondItems) {
            TabLayout.Tab secondTab = mTabLayoutSecond.newTab().setText(item.getName());

            mTabLayoutSecond.addTab(secondTab);

            // Example: with rooms A, B and C, and B chosen before, adding A selects and loads A,
            // then matching B selects and loads B; with no match the first room stays selected.
            if (item.getName().equals(lastSecondSelectedTabName)) {
                secondTab.select();
                // Scrolls using the room's order as the tab index, which matches the tab position
                // while orders run from 0 in sorted order.
                mTabLayoutSecond.setScrollPosition(item.getOrder(), 0, true);
            }
        }

        allotEachTabWithEqualWidth(mTabLayoutSecond);
    }

    /**
     * Returns the sorted rooms of the day whose name equals the tab text, sorting the model's list
     * in place; a null name or no match gives a new empty list, which leads to the no-rooms state.
     */
    private ArrayList<ProgramSecondItem> getProgramSecondItems(ArrayList<ProgramFirstItem> programFirstItems, CharSequence tabName) {
        for (ProgramFirstItem firstItem : programFirstItems) {
            if (tabName != null && firstItem.getName().contentEquals(tabName)) {
                ArrayList<ProgramSecondItem> programSecondItems = firstItem.getContent();
                Collections.sort(programSecondItems, (p1, p2) -> Integer.compare(p1.getOrder(), p2.getOrder()));
                return programSecondItems;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Unselected tab text uses the content text color and selected text the header text color; the
     * indicator is the header color merged with the overlay color, and the ripple is that color at
     * 0.1 alpha.
     */
    private void setTabLayoutTheme(TabLayout tabLayout) {
        int contentColor = ColorUtils.parseColor(mTheme.getContentColor());
        int contentTextColor = ColorUtils.parseColor(mTheme.getContentTextColor());
        int headerTextColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());

        int headerColor = ColorUtils.parseColor(mTheme.getHeaderColor());
        int overlayColor = ContextCompat.getColor(getContext(), R.color.program_tab_overlay);
        int selectedColor = ColorUtils.mergeColors(headerColor, overlayColor);

        tabLayout.setBackgroundColor(contentColor);
        tabLayout.setTabTextColors(contentTextColor, headerTextColor);

        // Selector
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        // Ripple
        tabLayout.setTabRippleColor(ColorStateList.valueOf(ColorUtils.getColorWithAlpha(selectedColor, 0.1f)));
    }

    /**
     * TabLayout keeps its tab views in its first child, a LinearLayout strip, and a weight of 1 on
     * each splits the width equally. It must run after the tabs are added, since only existing tab
     * views are changed.
     */
    private void allotEachTabWithEqualWidth(TabLayout tabLayout) {
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = viewGroup.getChildAt(i);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            layoutParams.weight = 1;

            tabView.setLayoutParams(layoutParams);
        }
    }
}
