/*
 * Loads HTML documents from the app's assets, searches them for a query, and shows a chosen
 * document in a WebView inside the activity's text layout. searchDocument reads each .html file
 * under "files" through openAssetFile and returns one SearchResult per visible match, carrying
 * markup offsets, a text snippet, the page title and the file name. openFindedDocument re-reads
 * the same file and uses those offsets to wrap the match in a red anchor span. openBookmark and
 * openDocument show a file and restore a scroll position. Each open method records state in
 * activity.nowDocument before loading, and its WebViewClient applies the text color and size after
 * load and updates nowDocument when a link is followed.
 */
package ru.galnerex.pte_demo;

import android.content.res.AssetManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Shared by all methods; each public method sets it from the activity before calling
     * openAssetFile, which reads through it.
     */
    private static  AssetManager assetManager =  null;

    /**
     * Выборка текста документа
     * */
    public static  String openAssetFile(String fileName) {
        // Lines are appended with no separator, so line breaks vanish; searchDocument and
        // openFindedDocument both read through here, so offsets found in one string fit the other.
        StringBuilder fileString = new StringBuilder();
        // Any exception, such as a missing file or an unset assetManager, is swallowed and
        // whatever was read so far is returned, possibly an empty string.
        try {
            InputStreamReader is = new InputStreamReader(assetManager.open(fileName));
            BufferedReader br = new BufferedReader(is);
            String line;
            while ((line = br.readLine()) != null) {
                fileString.append(line);
            }
            br.close();
        } catch (Exception e) {

        }
        return fileString.toString();
    }

    /**
     * Lazy groups capture the first title element; since openAssetFile drops line breaks, '.' can
     * span what were separate lines.
     */
    public final static  String REGEX_TITLE = ".*?<title>(.*?)</title>.*?";

    /**
     * Поиск в документах строки
     * */
    public static Vector<SearchResult> searchDocument(Pte_2017Activity activity,String searchText) {
        String fileString = "";
        String textFileLowCase = "";
        String textFileLowCaseHtml = "";
        String header = "";
        String matches = "";
        Pattern patternHeader = Pattern.compile(REGEX_TITLE);
        // Matches named or numeric entities such as "&nbsp;" or "&#160;".
        Pattern patternEntity = Pattern.compile("&#?\\w+;");
        Matcher matcher;
        Vector<SearchResult> searchResults = new Vector<SearchResult>();
        assetManager = activity.getResources().getAssets();
        // The text is lower-cased, so the query is too, and the search ignores case.
        searchText = searchText.toLowerCase();
        int stringLength = searchText.length();
        try {
            String name[] = assetManager.list("files");
            for (int i = 0; i < name.length; i++) {
                if(name[i].indexOf(".html") > 0)
                {
                    fileString =openAssetFile("files/" + name[i]);
                    textFileLowCase = fileString.toLowerCase();
                    // The markup is searched for the stored offsets, and the visible text from
                    // fromHtml is searched for the snippet. The nth match outside tags and
                    // entities in the markup is paired with the nth in the visible text.
                    textFileLowCaseHtml = Html.fromHtml(textFileLowCase).toString();
                    matcher = patternHeader.matcher(fileString);
                    // If a file has no title, group(1) throws; the outer catch then ends the whole
                    // search and returns the results gathered so far.
                    matcher.find();
                    header = matcher.group(1);
                    int start = 0;
                    int indexof = textFileLowCase.indexOf(searchText,start);
                    int indexofHtml = textFileLowCaseHtml.indexOf(searchText,start);
                    // One matcher is reused for every match in this file; region and lookingAt
                    // reset it each time.
                    Matcher entity = patternEntity.matcher(textFileLowCase);
                    while(indexof > 0)
                    {
                        // A match inside a tag or an entity such as &nbsp; is not visible text.
                        int entityStart = textFileLowCase.lastIndexOf('&', indexof);
                        // Inside a tag when the last '<' at or before the match is later than the
                        // last '>'; for "<a href=x>" and query "href", '<' is at 0 and '>' at -1,
                        // so the match is skipped.
                        boolean inTag = textFileLowCase.lastIndexOf('<', indexof) > textFileLowCase.lastIndexOf('>', indexof);
                        // Checks that an entity begins at the last '&' and ends past the match; in
                        // "a&nbsp;b" the query "nbsp" at 2 has '&' at 1 and entity end 7, so it is
                        // skipped.
                        boolean inEntity = entityStart >= 0 && entity.region(entityStart, textFileLowCase.length()).lookingAt() && entity.end() > indexof;
                        if (!inTag && !inEntity) {
                            searchResults.add(new SearchResult());
                            // The snippet takes ten characters on each side, clamped to the text;
                            // with indexofHtml 5 and a four-letter query it spans 0 to 19.
                            int selectionFrom = indexofHtml - 10 < 0 ? 0 : indexofHtml - 10;
                            int selectionTo = Math.min(indexofHtml + stringLength + 10, textFileLowCaseHtml.length());
                            matches = "..." + textFileLowCaseHtml.substring(selectionFrom,selectionTo).replaceAll("\\n"," ") + "...";
                            // Offsets stored are in the markup string, so openFindedDocument can
                            // cut the file at them; the snippet and title come from the visible
                            // text.
                            searchResults.get(searchResults.size() - 1).addMatch(indexof, indexof + stringLength,matches,header,name[i]);
                            // Advanced only for accepted matches, so the nth accepted markup match
                            // stays paired with the nth visible one.
                            indexofHtml = textFileLowCaseHtml.indexOf(searchText,indexofHtml + 1);
                        }
                        // Moving one past the match finds overlapping hits: "aa" in "xaaa" is
                        // found at 1 and 2.
                        start = indexof + 1;
                        indexof = textFileLowCase.indexOf(searchText,start);
                    }
                }
            }
        }catch (Exception ex){
        }
        return searchResults;
    }

    /**
     * Открытие документа найденного в функции поиска
     * */
    public static void openFindedDocument(final Pte_2017Activity activity, final String fileName,final  int matchPosTextStart,final  int matchPosTextEnd,boolean saveAction,final  int start)
    {
        activity.saveActionInStack(saveAction);
        // The search offsets and the start value are stored so the document can be reopened the
        // same way; type 0 marks a search result.
        activity.nowDocument.fileName = fileName;
        activity.nowDocument.matchPosTextStart = matchPosTextStart;
        activity.nowDocument.matchPosTextEnd = matchPosTextEnd;
        activity.nowDocument.indexOf = start;
        activity.nowDocument.type = 0;
        activity.setDisplay(Pte_2017Activity.DISPLAY_DOCUMENT);
        String htmlText;
        View content = LayoutInflater.from(activity).inflate(
                R.layout.document, null);
        assetManager = activity.getResources().getAssets();
        htmlText =openAssetFile("files/" + fileName);
        // Offsets index into the same string that searchDocument searched, because both come from
        // openAssetFile.
        String htmlText1 = htmlText.substring(0,matchPosTextStart);
        String htmlText2 = htmlText.substring(matchPosTextStart,matchPosTextEnd);
        String htmlText3 = htmlText.substring(matchPosTextEnd);
        // The span id is the fragment target loaded after the page finishes.
        htmlText = htmlText1 + "<span id=\"anchor_finded\" style=\"color: red;\">" + htmlText2 + "</span>" + htmlText3;
        ((WebView) content.findViewById(R.id.document_content)).loadDataWithBaseURL("file:///android_asset/files/"+fileName, htmlText, "text/html", "charset=UTF-8",null);
        ((WebView) content.findViewById(R.id.document_content)).getSettings().setJavaScriptEnabled(true);
        ((WebView) content.findViewById(R.id.document_content)).setBackgroundColor(activity.settings.backgroundColor);
        ((WebView) content.findViewById(R.id.document_content)).setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                Log.d("url", url);

                // The fragment reload and about:blank also fire this callback; skipping them
                // applies styling and the jump once per load instead of looping.
                if (url.indexOf("#anchor") < 0 && !url.equals("about:blank")) {
                    // The mask drops the alpha byte, so 0xFF336699 gives "#336699" and 0xFF0D2B5C
                    // gives "#0d2b5c".
                    String js1 = "javascript:{document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\"); document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\"); }";
                    view.loadUrl(js1);
                    // Only a zero start jumps to the highlighted match.
                    if (start == 0) {
                        view.loadUrl(url + "#anchor_finded");
                    }
                }
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Detects links to asset files whose names begin with "n".
                int start = url.indexOf("files/n");
                // The scroll position is saved into nowDocument and the entry pushed before type
                // and file name change to the followed link.
                activity.nowDocument.indexOf = view.getScrollY();
                activity.saveActionInStack(true);
                activity.nowDocument.type = 1;
                activity.nowDocument.fileName = fileName;
                if(start > 0) {
                    // Skips the six characters "files/" and stops at '#': ".../files/n12.html#p3"
                    // gives "n12.html"; the link must contain '#'.
                    String fileName = url.substring(start + 6, url.indexOf("#"));
                    activity.nowDocument.fileName = fileName;
                }
                // The default returns false, so the WebView loads the link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        ((LinearLayout)activity.findViewById(R.id.layout_text)).removeAllViews();
        ((LinearLayout)activity.findViewById(R.id.layout_text)).addView(content);
    }

    /**
     * Открытие документа по ссылке перейти из закладок
     */

    public static void openBookmark(final Pte_2017Activity activity,  final Document bookmark, boolean saveActionInStack, int start) {
        activity.saveActionInStack(saveActionInStack);
        activity.nowDocument.fileName = bookmark.fileName;
        // A start of zero means the bookmark's stored position is used: start 0 with
        // bookmark.indexOf 1200 gives 1200.
        activity.nowDocument.indexOf = start == 0 ? bookmark.indexOf : start;
        // Type 4 marks a document opened from a bookmark.
        activity.nowDocument.type = 4;
        activity.setDisplay(Pte_2017Activity.DISPLAY_DOCUMENT);
        View content = LayoutInflater.from(activity).inflate(
                R.layout.document, null);
        assetManager = activity.getResources().getAssets();
        // The base URL passed next lets relative links and assets in the document resolve inside
        // assets/files.
        String htmlText = openAssetFile("files/" + activity.nowDocument.fileName);
        ((WebView) content.findViewById(R.id.document_content)).loadDataWithBaseURL("file:///android_asset/files/", htmlText, "text/html", "charset=UTF-8",null);
        ((WebView) content.findViewById(R.id.document_content)).getSettings().setJavaScriptEnabled(true);
        ((WebView) content.findViewById(R.id.document_content)).setBackgroundColor(activity.settings.backgroundColor);
        ((WebView) content.findViewById(R.id.document_content)).setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.d("url", url);
                // Text color and size come from the current settings, and the alpha byte is masked
                // off as in the search view.
                String js1 = "javascript:{document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\"); document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\")}";
                view.loadUrl(js1);
                // Scrolling waits for the page to finish so the content is tall enough to reach
                // the stored offset.
                view.setScrollY(activity.nowDocument.indexOf);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int start = url.indexOf("files/n");
                activity.nowDocument.indexOf = view.getScrollY();
                activity.saveActionInStack(true);
                activity.nowDocument.type = 1;
                // Defaults to the bookmark's file and is replaced only when the link points to an
                // "n" file.
                activity.nowDocument.fileName = bookmark.fileName;
                if (start > 0) {
                    String fileName = url.substring(start + 6, url.indexOf("#"));
                    activity.nowDocument.fileName = fileName;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        ((LinearLayout) activity.findViewById(R.id.layout_text)).removeAllViews();
        ((LinearLayout) activity.findViewById(R.id.layout_text)).addView(content);
    }


    /**
     * Открытие документа по ссылке перейти с текущего документа
     */
    public static WebView openDocument(final Pte_2017Activity activity, final String fileName, boolean saveActionInStack,final  int start)
    {
        activity.saveActionInStack(saveActionInStack);
        activity.nowDocument.fileName = fileName;
        activity.nowDocument.type = 1;
        // Starts as the scroll position to restore when the page finishes loading.
        activity.nowDocument.indexOf = start;
        activity.setDisplay(Pte_2017Activity.DISPLAY_DOCUMENT);
        String htmlText;
        View content = LayoutInflater.from(activity).inflate(
                R.layout.document, null);
        assetManager = activity.getResources().getAssets();
        htmlText =openAssetFile("files/" + fileName);
        // The view is kept so it can be configured here and returned to the caller.
        WebView webview = (WebView)content.findViewById(R.id.document_content);
        webview.loadDataWithBaseURL("file:///android_asset/files/", htmlText, "text/html", "charset=UTF-8",null);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setBackgroundColor(activity.settings.backgroundColor);
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                int start = url.indexOf("files/n");
                activity.nowDocument.indexOf = view.getScrollY();
                activity.saveActionInStack(true);
                activity.nowDocument.type = 1;
                activity.nowDocument.fileName = fileName;
                if(start > 0){
                    String fileName = url.substring(start+6,url.indexOf("#"));
                    activity.nowDocument.fileName = fileName;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            public void onPageFinished(WebView view,String url){
                // Shifting left then right by eight sign-extends from bit 23: 0xFF336699 logs
                // "336699". This is used only for logging.
                Log.d("color",Integer.toHexString(activity.settings.textColor << 8 >>8));
                String js1 = "javascript:{document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\"); document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\")}";
                view.loadUrl(js1);
                // Scrolls to nowDocument.indexOf, which is start on the first load.
                view.setScrollY(activity.nowDocument.indexOf);
            }
        });
        ((LinearLayout)activity.findViewById(R.id.layout_text)).removeAllViews();
        ((LinearLayout)activity.findViewById(R.id.layout_text)).addView(content);
        // Returned already loading, with its client installed.
        return webview;
    }
}
