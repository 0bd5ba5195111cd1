/*
 * Robolectric tests drive Pte_2017Activity through its options menu, drawer entries, dialogs and
 * WebView client. They check which ViewFlipper page is shown, the static nowDocument and documents
 * history, and the HTML last loaded. The @Before method clears the static state and makes
 * AsyncTasks run inline, so every test starts from the first document. Each helper that clicks
 * also idles the main looper before the test asserts.
 */
package ru.galnerex.pte_demo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Pte_2017ActivityTest {

    private ActivityController<Pte_2017Activity> controller;
    private Pte_2017Activity activity;

    @Before
    public void start() {
        // nowDocument is static and outlives each activity, so it is cleared here; otherwise one
        // test's document would open in the next test.
        Pte_2017Activity.nowDocument = null;
        // AsyncTasks run on the calling thread, so background work started by a click finishes
        // before the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start, resume and visible, so the first
        // document is already loaded.
        controller = Robolectric.buildActivity(Pte_2017Activity.class).setup();
        activity = controller.get();
    }

    private int page() {
        // The index is compared with the activity's DISPLAY_RESULT, DISPLAY_DOCUMENT and
        // DISPLAY_BOOKMARKS constants.
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private WebView webView() {
        return activity.findViewById(R.id.document_content);
    }

    private String loaded() {
        // Only the most recent loadDataWithBaseURL call is seen, so this reflects whatever
        // document was loaded last.
        return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // Idling runs work the click posted to the main thread, such as showing a dialog or laying
        // out results.
        shadowOf(getMainLooper()).idle();
    }

    private Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private void drawer(int entry) {
        // The drawer item ids are used as entry numbers, so drawer(4) selects the item whose id is
        // 4.
        drawerMenu().performIdentifierAction(entry, 0);
    }

    private List<Integer> visibleEntries() {
        // The result holds the ids of the visible items in menu order, which shows which headers
        // are expanded.
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < drawerMenu().size(); i++)
            if (drawerMenu().getItem(i).isVisible())
                visible.add(drawerMenu().getItem(i).getItemId());
        return visible;
    }

    private List<String> texts(int layout, int textView) {
        ViewGroup rows = activity.findViewById(layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            texts.add(((TextView) rows.getChildAt(i).findViewById(textView)).getText().toString());
        return texts;
    }

    private void search(String text) {
        // The dialog opened by the search action is number 1 in Dialogs, and it is still reachable
        // after it closes.
        menu(R.id.action_search);
        ((EditText) Dialogs.getDialog(1).findViewById(R.id.search_text)).setText(text);
        Dialogs.getDialog(1).findViewById(R.id.search_ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void addBookmark(String name, int scroll) {
        // The scroll is set before the dialog opens, so the saved bookmark records this offset as
        // its indexOf.
        webView().setScrollY(scroll);
        menu(R.id.action_bookmark);
        ((EditText) Dialogs.getDialog(2).findViewById(R.id.bookmark_name)).setText(name);
        Dialogs.getDialog(2).findViewById(R.id.bookmark_ok).performClick();
    }

    @Test
    public void startShowsFirstDocumentAndLevelOneEntries() {
        assertEquals(Pte_2017Activity.DISPLAY_DOCUMENT, page());
        assertEquals("n0.html", Pte_2017Activity.nowDocument.fileName);
        assertTrue(loaded().contains("<title>ПРИКАЗ</title>"));
        assertEquals(Arrays.asList(0, 1), visibleEntries());
    }

    @Test
    public void headerShowsDirectChildrenAndCollapsesAllDeeper() {
        // Opening header 1 shows its children 2 to 8. Opening header 8 then adds 9 to 13 and 15,
        // while 14 stays hidden as a deeper level. Tapping 1 again collapses everything, including
        // 8's children.
        drawer(1);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), visibleEntries());
        drawer(8);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15), visibleEntries());
        drawer(1);
        assertEquals(Arrays.asList(0, 1), visibleEntries());
    }

    @Test
    public void entryOpensFileClosesDrawerAndBackReturns() {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so that the test can check that opening an entry
        // closes it.
        drawerLayout.openDrawer(GravityCompat.START, false);
        drawer(1);
        drawer(4);
        assertEquals("n3.html", Pte_2017Activity.nowDocument.fileName);
        assertTrue(loaded().contains("стрелка должна быть заперта"));
        // The clock is advanced and computeScroll is called so that the drawer's closing animation
        // finishes before isDrawerOpen is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        // The first back press pops n0.html from the history. The second, with nothing left in the
        // history, finishes the activity.
        activity.onBackPressed();
        assertEquals("n0.html", Pte_2017Activity.nowDocument.fileName);
        assertTrue(loaded().contains("<title>ПРИКАЗ</title>"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsNumberedHitsWithTitles() {
        // This query gives two numbered hits, and searching again with a capital letter gives the
        // same two, so matching ignores case.
        search("исправном");
        assertEquals(Pte_2017Activity.DISPLAY_RESULT, page());
        assertEquals(Arrays.asList("[1]", "[2]"), texts(R.id.layout_results, R.id.num_result));
        List<String> headers = texts(R.id.layout_results, R.id.result_header);
        assertTrue(headers.contains("IV. Организация функционирования сооружений и устройств жд  транспорта"));
        assertTrue(headers.contains("Пр.1 ТЭ сооружений и  устройств путевого хозяйства"));
        assertTrue(texts(R.id.layout_results, R.id.result_text).get(0).contains("в исправном состоянии"));
        search("Исправном");
        assertEquals(Arrays.asList("[1]", "[2]"), texts(R.id.layout_results, R.id.num_result));
    }

    @Test
    public void unknownOrEmptyQueryShowsNotFoundRow() {
        ViewGroup rows = activity.findViewById(R.id.layout_results);
        // The test requires "p2" and "nbsp", which can occur in HTML markup, to find nothing, just
        // like an unknown word or an empty query.
        for (String query : new String[] {"самолёт", "", "p2", "nbsp"}) {
            search(query);
            assertEquals(1, rows.getChildCount());
            assertEquals(activity.getString(R.string.not_found), ((TextView) rows.getChildAt(0)).getText());
        }
    }

    @Test
    public void cancelClosesSearchDialogWithoutSearching() {
        menu(R.id.action_search);
        ((EditText) Dialogs.getDialog(1).findViewById(R.id.search_text)).setText("поезд");
        // Cancel only closes the dialog: the document page stays and no result rows are added.
        Dialogs.getDialog(1).findViewById(R.id.search_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(Dialogs.getDialog(1).isShowing());
        assertEquals(Pte_2017Activity.DISPLAY_DOCUMENT, page());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_results)).getChildCount());
    }

    @Test
    public void hitOpensDocumentAtMarkedMatchAndBackReturnsToResults() {
        search("заперта");
        // Each hit row has its index as its view id, so id 0 is the first hit.
        activity.findViewById(R.id.layout_results).findViewById(0).performClick();
        assertEquals(Pte_2017Activity.DISPLAY_DOCUMENT, page());
        assertEquals("n3.html", Pte_2017Activity.nowDocument.fileName);
        // The opened document wraps the match in a red span with the id anchor_finded.
        assertTrue(loaded().contains("быть <span id=\"anchor_finded\" style=\"color: red;\">заперта</span> перед"));

        // Back from a hit returns to the results page with its single row still in place.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Pte_2017Activity.DISPLAY_RESULT, page());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_results)).getChildCount());
    }

    @Test
    public void linkInDocumentOpensLinkedFileAndRecordsHistory() {
        // Calling the WebView client directly stands for tapping a link. The "#p2" fragment is
        // dropped from fileName, and the previous document is pushed onto the documents stack.
        shadowOf(webView()).getWebViewClient()
                .shouldOverrideUrlLoading(webView(), "file:///android_asset/files/n1.html#p2");
        assertEquals("n1.html", Pte_2017Activity.nowDocument.fileName);
        assertEquals("n0.html", Pte_2017Activity.documents.peek().fileName);
    }

    @Test
    public void bookmarksAddedThroughDialogSurviveRestart() {
        // The two bookmarks are taken on n0.html at scroll 0 and on n3.html at scroll 120. Because
        // rows come back in id order, the second one is index 1.
        addBookmark("приказ", 0);
        drawer(1);
        drawer(4);
        addBookmark("стрелки", 120);
        assertFalse(Dialogs.getDialog(2).isShowing());

        // A new BookmarkManager opens the same database file, so this reads what the dialog
        // inserted.
        Document[] bookmarks = new BookmarkManager(activity.getApplicationContext()).getBookmarks();
        assertEquals(2, bookmarks.length);
        assertEquals("стрелки", bookmarks[1].bookmarkName);
        assertEquals("n3.html", bookmarks[1].fileName);
        assertEquals(120, bookmarks[1].indexOf);
    }

    @Test
    public void bookmarkListOpensAndDeletesRows() {
        drawer(1);
        drawer(4);
        addBookmark("первая", 0);
        addBookmark("вторая", 75);
        // The list shows names in insertion order. The bookmark action on this page opens no
        // dialog, which is checked by resetting ShadowDialog and expecting no latest dialog.
        menu(R.id.action_bookmark_read);
        assertEquals(Pte_2017Activity.DISPLAY_BOOKMARKS, page());
        assertEquals(Arrays.asList("первая", "вторая"), texts(R.id.layout_bookmarks, R.id.bookmark_header));
        ShadowDialog.reset();
        menu(R.id.action_bookmark);
        assertNull(ShadowDialog.getLatestDialog());

        ViewGroup rows = activity.findViewById(R.id.layout_bookmarks);
        // Tapping the second row reopens its document at the saved scroll of 75, and back returns
        // to the list.
        rows.getChildAt(1).performClick();
        assertEquals(Pte_2017Activity.DISPLAY_DOCUMENT, page());
        assertEquals(75, Pte_2017Activity.nowDocument.indexOf);
        activity.onBackPressed();
        assertEquals(Pte_2017Activity.DISPLAY_BOOKMARKS, page());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("вторая"), texts(R.id.layout_bookmarks, R.id.bookmark_header));
    }

    @Test
    public void storeItemsOpenTheirPages() {
        menu(R.id.otziv);
        // Both store items start an ACTION_VIEW intent with the store page as its data.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", review.getDataString());
        menu(R.id.play_market);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitFinishes() {
        menu(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityReopensDocumentAtItsScroll() {
        drawer(1);
        drawer(4);
        // The scroll is recorded, and after recreate the static nowDocument reopens the same file
        // with indexOf 200.
        webView().setScrollY(200);
        activity = controller.recreate().get();
        assertEquals(Pte_2017Activity.DISPLAY_DOCUMENT, page());
        assertTrue(loaded().contains("стрелка должна быть заперта"));
        assertEquals(200, Pte_2017Activity.nowDocument.indexOf);
    }

    @Test
    public void recreatedActivityShowsResultsOrBookmarkListAgain() {
        search("исправном");
        // After recreate the results page and its two rows are rebuilt. The test then opens entry
        // 0, bookmarks it, shows the list and recreates again to check that the list comes back.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(Pte_2017Activity.DISPLAY_RESULT, page());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_results)).getChildCount());

        drawer(0);
        addBookmark("закладка", 0);
        menu(R.id.action_bookmark_read);
        activity = controller.recreate().get();
        assertEquals(Pte_2017Activity.DISPLAY_BOOKMARKS, page());
        assertEquals(Arrays.asList("закладка"), texts(R.id.layout_bookmarks, R.id.bookmark_header));
    }

    @Test
    public void settingsChosenOnPreferenceScreenAreApplied() {
        menu(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        int[][] choices = {{1, 5}, {2, 2}, {3, 3}}; // navigation_size "24", text_color grey, background_color beige
        for (int[] choice : choices) {
            // The list position opens that preference's dialog, and clickOnItem picks an entry;
            // for the colour items, ColorPreference stores color_values at that index.
            shadowOf(settings.getListView()).performItemClick(choice[0]);
            shadowOf(getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice[1]);
            shadowOf(getMainLooper()).idle();
        }
        settings.finish();
        // The activity reads these settings in onResume, so pausing and resuming applies them.
        controller.pause().resume();

        // The beige entry, color_values[3], must be the colour of both the main background and the
        // WebView.
        int beige = activity.getResources().getIntArray(R.array.color_values)[3];
        assertEquals(beige, ((ColorDrawable) activity.findViewById(R.id.main_background).getBackground()).getColor());
        assertEquals(beige, shadowOf(webView()).getBackgroundColor());
        TextView entry = drawerMenu().findItem(0).getActionView().findViewById(R.id.menu_text);
        // The navigation size choice "24" sets the drawer entry text size to 24.
        assertEquals(24f, entry.getTextSize(), 0.01f);
        // Finishing a page loads a URL that sets the text colour, so the grey choice appears there
        // as "#808080".
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "file:///android_asset/files/");
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("\"color\", \"#808080\""));

        // An int written straight to the preferences also applies: 0xFF0D2B5C shows as "#0d2b5c",
        // with the alpha byte left out and the hex in lower case.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("text_color", 0xFF0D2B5C).commit();
        controller.pause().resume();
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "file:///android_asset/files/");
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("\"color\", \"#0d2b5c\""));
    }
}
