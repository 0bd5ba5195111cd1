/*
 * Builds the app's main activity under Robolectric and prints what it displays, driven from main
 * through JUnitCore rather than a test runner. The single test method prints the name of the shown
 * page, the current file with its title and the texts of the visible drawer entries. main prints
 * any failure traces and exits with 0 on success or 1 otherwise.
 */
package ru.galnerex.pte_demo;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, and prints what the screen shows. Not a test:
 * run through main (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // runClasses runs start() and collects its failures instead of throwing them.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Pte_2017Activity activity = Robolectric.buildActivity(Pte_2017Activity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        // The names map displayed child index 0, 1 and 2 to the results, document and bookmarks
        // pages.
        String[] pages = {"results", "document", "bookmarks"};
        System.out.println("page: " + pages[flipper.getDisplayedChild()]);
        WebView webView = activity.findViewById(R.id.document_content);
        // Group 1 of the first REGEX_TITLE match is printed as the title; with no match, empty
        // quotes are printed.
        Matcher title = Pattern.compile(Utils.REGEX_TITLE)
                .matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
        System.out.println("document: " + Pte_2017Activity.nowDocument.fileName
                + " \"" + (title.find() ? title.group(1) : "") + "\"");
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        System.out.println("drawer:");
        // Only visible items are printed, so a fresh start lists just the entries shown before any
        // header is opened.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                System.out.println("  " + ((TextView) menu.getItem(i).getActionView()
                        .findViewById(R.id.menu_text)).getText());
    }
}
