/*
 * Main screen of the reader. A ViewFlipper switches between search results, document text and the
 * bookmark list, and a navigation drawer lists the chapters as a collapsible multi-level menu. The
 * static nowDocument describes what is shown, and its type code decides how onResume and
 * onBackPressed reopen it. Before the screen moves to a new view, the current state is pushed onto
 * the static documents stack, and Back pops it. Settings are reread from shared preferences on
 * every resume. Searches run in SearchTask, which calls onResultSearch once its results are laid
 * out.
 */
package ru.galnerex.pte_demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Stack;

public class Pte_2017Activity extends AppCompatActivity
        implements View.OnClickListener, SearchTask.OnResultSearchTaskListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each value except DISPLAY_NOT is also the child index passed to the ViewFlipper in
     * setDisplay, so the flipper's children must be in this order: 0 results, 1 document, 2
     * bookmarks.
     */
    static final  int DISPLAY_NOT = -1, DISPLAY_RESULT = 0, DISPLAY_DOCUMENT = 1,
                      DISPLAY_BOOKMARKS = 2;

    /**
     * Static, so the state outlives a recreated activity while the process lives. onResume creates
     * it only when it is still null, and SearchTask writes to it directly.
     */
    public static Document nowDocument;

    public  BookmarkManager bookmarkManager;

    /**
     * Starts at DISPLAY_NOT (-1), so the first setDisplay call always takes its first branch,
     * because any target index is at least -1.
     */
    private int nowDisplay = DISPLAY_NOT, prevDisplay = DISPLAY_NOT;

    /**
     * History for Back. saveActionInStack pushes entries and onBackPressed pops them. It is static
     * like nowDocument, so it is created together with it in onResume.
     */
    public static Stack<Document> documents;

    /**
     * Rebuilt on every onResume, so it is null before the first resume. setMenuItemMultiLine,
     * showBookmark and SearchTask read sizes and colours from it.
     */
    public Settings settings;

    // список меню
    public ArrayList<NavigationMenuItem> navigationMenuItems;

    /**
     * Only sets the layout and toolbar. Data, drawer menu and the shown view are all filled in
     * onResume, which follows on every start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pte_2017);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The scroll position is kept only for types 0, 1 and 4, the types that onResume and
     * onBackPressed reopen at nowDocument.indexOf.
     */
    @Override
    protected void onPause() {
        // сохраняем позицию при уходе с приложения
        if (nowDocument.type == 4 || nowDocument.type == 0
                || nowDocument.type == 1)
            nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // считываем данные настроек
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sizes are stored as strings and parsed with Integer.parseInt, so a non-numeric value
        // would throw NumberFormatException. Defaults are 16 and 18, and colours default to black
        // text on a white background.
        String str_text_size = sharedPref.getString("text_size", "16");
        String str_nav_size = sharedPref.getString("navigation_size", "18");
        int text_color = sharedPref.getInt("text_color", Color.BLACK);
        int background_color = sharedPref.getInt("background_color", Color.WHITE);
        // сохраняем настройки в класс Settings
        settings = new Settings();
        settings.textSize = Integer.parseInt(str_text_size);
        settings.navigatorSize = Integer.parseInt(str_nav_size);
        settings.textColor = text_color;
        settings.backgroundColor = background_color;
        // основной экран закрашиваем цветом заднего фона
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_background);
        relativeLayout.setBackgroundColor(settings.backgroundColor);
        // проверяем, если это первый старт приложения, то создаем данные
        if (nowDocument == null) {
            // Runs only on the first resume in this process. The type dispatch below and every
            // later push and pop need both objects to exist.
            nowDocument = new Document();
            documents = new Stack<Document>();
        }
        // работа с закладками
        bookmarkManager = new BookmarkManager(getApplicationContext());
        // показываем последний просмотренный документ
        if (nowDocument.type == 0)
            Utils.openFindedDocument(Pte_2017Activity.this, nowDocument.fileName,
                    nowDocument.matchPosTextStart,nowDocument.matchPosTextEnd, false, nowDocument.indexOf);
        else if (nowDocument.type == 1)
            Utils.openDocument(Pte_2017Activity.this, nowDocument.fileName, false, nowDocument.indexOf);
        else if (nowDocument.type == 2)
            // открываем первый документ
            Utils.openDocument(Pte_2017Activity.this, "n0.html", false, 0);
        else if (nowDocument.type == 4)
            Utils.openBookmark(Pte_2017Activity.this, nowDocument, false, nowDocument.indexOf);
        else if (nowDocument.type == 5) {
            // Type 5 is the bookmark list. Here, as in each reopening call of this chain, false
            // keeps the restore from pushing a history entry.
            setDisplay(DISPLAY_BOOKMARKS);
            showBookmark(false);
        }
        else if (nowDocument.type == 3) {
            // показываем progreess для поиска по шаблону
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            // Type 3 is a search. The query kept in searchText runs again, and onResultSearch
            // switches to the results view when it finishes.
            SearchTask searchTask = new SearchTask(this, this);
            searchTask.execute(nowDocument.searchText);
        }
        // работа с навигационной панелью
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        Menu mMenu = navigationView.getMenu();
        // All drawer items are added in group 0, so removing that group first keeps each resume
        // from appending a second copy of the menu.
        mMenu.removeGroup(0);
        // строим список навигационных данных
        navigationMenuCreateData();
        // отображаем данные как меню
        navigationMenuCreateGui(mMenu);
        // регистрируем метод для обработки клика по пунктам меню
        navigationView.setNavigationItemSelectedListener(this);

    }

    // задаем уровень вложенности заголовка и файл над которым необходимо открыть статью
    public void navigationMenuCreateData() {
        // Each item's index here becomes its menu item id, so onNavigationItemSelected depends on
        // this order. An empty href marks a header that expands or collapses its children instead
        // of opening a file. The last argument is the nesting level, starting at 1.
        navigationMenuItems = new ArrayList<NavigationMenuItem>();
        navigationMenuItems.add(new NavigationMenuItem("ПРИКАЗ", "n0.html", 1)); // 0
        navigationMenuItems.add(new NavigationMenuItem("ПТЭ", "", 1)); // 1
        navigationMenuItems.add(new NavigationMenuItem("I. Общие положения", "n1.html", 2)); // 2
        navigationMenuItems.add(new NavigationMenuItem("II. Основные определения", "n2.html", 2)); // 3
        navigationMenuItems.add(new NavigationMenuItem("III. Общие обязанности работников жд транспорта", "n3.html", 2)); // 4
        navigationMenuItems.add(new NavigationMenuItem("IV. Организация функционирования сооружений и устройств жд  транспорта", "n4.html", 2)); // 5
        navigationMenuItems.add(new NavigationMenuItem("V. Обслуживание сооружений и устройств жд транспорта", "n5.html", 2)); // 6
        navigationMenuItems.add(new NavigationMenuItem("VI. Общие положения по организации ТЭ жд  транспорта на участках движения поездов пассажирских со скоростями более 140 до  250 км/ч", "n6.html", 2)); // 7
        navigationMenuItems.add(new NavigationMenuItem("Приложения 1 - 6", "", 2)); // 8
        navigationMenuItems.add(new NavigationMenuItem("Пр.1 ТЭ сооружений и  устройств путевого хозяйства", "n7.html", 3));// 9
        navigationMenuItems.add(new NavigationMenuItem("Пр.2 ТЭ технологической электросвязи", "n8.html", 3));// 10
        navigationMenuItems.add(new NavigationMenuItem("Пр.3 ТЭ устройств СЦБ жд  транспорта", "n9.html", 3));// 11
        navigationMenuItems.add(new NavigationMenuItem("Пр.4 ТЭ сооружений и устройств технологического электроснабжения жд  транспорта", "n10.html", 3));// 12
        navigationMenuItems.add(new NavigationMenuItem("Пр.5 ТЭ жд подвижного состава", "n11.html", 3));// 13
        // This is the only level-4 item. Expanding index 8 shows only items exactly one level
        // deeper, so this one stays hidden.
        navigationMenuItems.add(new NavigationMenuItem("Приложение", "n12.html", 4));// 14
        navigationMenuItems.add(new NavigationMenuItem("Пр.6 Организация  движения поездов на жд транспорте", "n13.html", 3));// 15
    }

    // метод для создания MenuItem одна строка/несколько строк
    private void setMenuItemMultiLine(final MenuItem item, String text, int pad) {
        // The item's text lives in a custom action view whose text size comes from settings, so
        // settings must be loaded before this runs.
        RelativeLayout menuItemLayout = (RelativeLayout) View.inflate(this, R.layout.custom_menu_item, null);
        ((TextView)menuItemLayout.findViewById(R.id.menu_text)).setTextSize(settings.navigatorSize);
        final TextView txt = ((TextView) menuItemLayout.findViewById(R.id.menu_text));
        txt.setText(text);
        // pad comes from navigationMenuCreateGui as (level - 1) * 30, for example 60 for a level-3
        // item, so deeper items are shifted further right.
        menuItemLayout.setPadding(pad,0,0,0);
        item.setActionView(menuItemLayout);

    }

    // Использовать список NavigationItem для изменения данных в меню
    // Это меню является многоуровневым
    static final int PADDING_ONE_LEVEL_MENU_ITEM = 30;
    /**
     * Each item gets its list index as id in group 0, so findItem(i) maps straight back to
     * navigationMenuItems.get(i). Only level-1 items start visible.
     */
    public void navigationMenuCreateGui(Menu mMenu) {
        for (int i = 0; i < navigationMenuItems.size(); i++) {
            MenuItem item = mMenu.add(0, i, 0, null);
            // данные заголовков элементов без вложени отображаем
            // данные заголовков с вложенным уровень скрываем
            if (navigationMenuItems.get(i).level > 1) {
                item.setVisible(false);
            }
            // Каждый пункт меню отображает текст с разбиением на строки по ширине
            setMenuItemMultiLine(item, navigationMenuItems.get(i).name, (navigationMenuItems.get(i).level-1)* PADDING_ONE_LEVEL_MENU_ITEM);
        }
    }

    // Метод для сохранения документа перед его запросом.
    public void saveActionInStack(boolean isSave) {
        // Pushes a Document built from nowDocument, taken before the caller changes what is shown.
        // Callers pass false to redisplay a state without adding history, as Back and onResume do.
        if (isSave) {
            // сохраняем старый документ в стек
            documents.push(new Document(nowDocument));
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // The item id is its index in navigationMenuItems, so the loop below only locates that
        // index.
        int id = menuItem.getItemId();
        // показывает элементы в навигационной вью
        final NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        Menu mMenu = navigationView.getMenu();
        // выбор возможных значений
        for (int i = 0; i < navigationMenuItems.size(); i++) {
            if (id == i) {
                // если найден заголовок
                NavigationMenuItem item = navigationMenuItems.get(i);
                // A non-empty href opens that file at scroll 0. Before that, the current scroll is
                // stored in nowDocument and openDocument is called with true for saving, so Back
                // can return to the old position. An empty href toggles the children instead.
                if (item.href.equals("")) {
                    // если этот пункт меню имеет вложения,
                    // то нажатие раскрывает или скрывает подпункты
                    boolean isBlock = false;
                    // если первый подпункт виден, то подпункты скрываем
                    if (mMenu.findItem(i + 1).isVisible())
                        isBlock = true;
                    // Whether to expand or collapse depends on the first child at index i + 1.
                    // Expanding shows only items exactly one level deeper and stops at the next
                    // item of the same level: clicking index 1 (level 1) shows indices 2 to 8 but
                    // not their level-3 children. Collapsing hides every deeper item up to the
                    // next item of equal or lower level, so index 1 hides 2 to 15.
                    for (int j = i + 1; j < navigationMenuItems.size(); j++) {
                        if (!isBlock) {
                            if (navigationMenuItems.get(j).level == item.level + 1) {
                                // показываем подпункты следующего уровня вложенности
                                mMenu.findItem(j).setVisible(true);
                            } else {
                                // если встречается пункт меню
                                // с теим же уровнем вложенности, то заканчиваем работу
                                if (navigationMenuItems.get(j).level == item.level) {
                                    break;
                                }
                            }
                        } else {
                            // скрываем все вложенные пункты до пункта
                            // с тем же или меньшим уровнем вложенности
                            if (navigationMenuItems.get(j).level <= item.level) {
                                break;
                            } else {
                                mMenu.findItem(j).setVisible(false);
                            }
                        }
                    }
                } else {
                    // сохраняем только положение свитка
                    nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();
                    // если задан файл, то открываем статью
                    // запрашиваем документ в виде прокрутки
                    Utils.openDocument(Pte_2017Activity.this, item.href, true, 0);
                    // закрываем боковое меню
                    final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Ids are unique, so the search stops at the first match.
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.action_settings) {
            final Intent intent = new Intent(this, AppPreferenceActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.action_search) {
            // Dialog 1 is the search dialog. toggleSoftInput with SHOW_FORCED raises the keyboard
            // here, and the same toggle in onClick lowers it when the dialog closes.
            Dialogs.showDialog(this, 1);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (itemId == R.id.action_bookmark) {
            // A bookmark can only be added while a document is shown, because bookmark_ok stores
            // the scroll of the document_content view.
            if (nowDisplay == DISPLAY_DOCUMENT) {
                Dialogs.showDialog(this, 2);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }  else if (itemId == R.id.action_bookmark_read) {
            setDisplay(DISPLAY_BOOKMARKS);
            // true pushes the current state first, so Back returns from the bookmark list to it.
            showBookmark(true);
        } else if (itemId == R.id.otziv) {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")); //Страница приложения для отзыва
            startActivity(myintent);
            // These two links return at once instead of falling through to the superclass.
            return true;
        } else if (itemId == R.id.play_market) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")); //Страница разработчика
            startActivity(intent);
            return true;
        } else if (itemId == R.id.exit) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // реализация отображения закладок
    private void showBookmark(boolean isSave) {
        // сохраняем, если это необходимо
        saveActionInStack(isSave);
        // Type 5 is set after the push, so the saved entry keeps the previous view and Back can
        // return to it.
        nowDocument.type = 5;
        // получаем закладки из менеджера закладок
        final Document[] documents = bookmarkManager.getBookmarks();

        // очищаем таблицу от закладок
        ((LinearLayout) findViewById(R.id.layout_bookmarks)).removeAllViews();

        // реализация нажатия на сохраненный элемент
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row id is an index into this call's documents array, a local that hides the
                // static history stack.
                int id = view.getId();
                Utils.openBookmark(Pte_2017Activity.this, documents[id], true, 0);
            }
        };

        // реализация удаления закладки
        View.OnClickListener removeBookmark = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                Log.d("remove", String.valueOf(id));
                // The delete icon's id is the bookmark's own id, not its row index, and that id is
                // what remove receives. The list is then rebuilt with false, so deleting adds no
                // history entry.
                bookmarkManager.remove(id);
                // перерисовываем список закладок
                showBookmark(false);
            }
        };

        for (int i = 0; i < documents.length; i++) {
            View layout = LayoutInflater.from(this).inflate(R.layout.bookmark, null);
            layout.setId(i);
            layout.setOnClickListener(clickListener);
            // настраиваем сохраненную закладку
            ((TextView) layout.findViewById(R.id.bookmark_header)).setTextColor(settings.textColor);
            ((TextView) layout.findViewById(R.id.bookmark_header)).setText(documents[i].bookmarkName);
            // получаем кнопку удалить
            ImageView deleteBookmark = (ImageView) layout.findViewById(R.id.delete_bookmark);
            deleteBookmark.setId(documents[i].id);
            deleteBookmark.setOnClickListener(removeBookmark);
            // добавление всей закладки
            ((LinearLayout) findViewById(R.id.layout_bookmarks)).addView(layout);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.search_ok) {

            // The current state is pushed before the search starts, so Back returns to it. The
            // query is read from the dialog's field after the dialog closes, and the field is
            // cleared only after execute has received the text.
            Dialogs.closeDialog(1);

            // отображение поиска
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            saveActionInStack(true);
            // на основе запроса строим список запросов
            String searchRequest = ((EditText) Dialogs.getDialog(1).findViewById(R.id.search_text)).getText().toString();
            SearchTask searchTask = new SearchTask(this, this);
            searchTask.execute(searchRequest);
            // очищаем поле ввода запроса
            ((EditText) Dialogs.getDialog(1).findViewById(R.id.search_text)).setText("");

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        } else if (id == R.id.search_cancel) {

            Dialogs.closeDialog(1);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } else if (id == R.id.bookmark_ok) {

            // сохраняем положение прокрутки документа
            nowDocument.indexOf = findViewById(R.id.document_content).getScrollY();

            // The scroll position stored just before and the name read here are both in
            // nowDocument when saveBookmark receives it. The field is then cleared for the next
            // bookmark.
            nowDocument.bookmarkName = ((EditText) Dialogs.getDialog(2).findViewById(R.id.bookmark_name)).getText().toString();
            // необходимо отчистить данные
            ((EditText) Dialogs.getDialog(2).findViewById(R.id.bookmark_name)).setText("");

            // добавить закладку
            bookmarkManager.saveBookmark(nowDocument);
            // close
            Dialogs.closeDialog(2);
            // close keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } else if (id == R.id.bookmark_cancel) {

            Dialogs.closeDialog(2);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

    }

    @Override
    public void onBackPressed() {
        // Each popped entry is reopened with false, so going back pushes nothing new. A popped
        // type 2 or an unknown code only replaces nowDocument without changing the screen. With an
        // empty stack, Back falls through to the default behaviour.
        if (documents.size() != 0){
            // необходимо загрузить предыдущий документ
            nowDocument = documents.pop();
            switch (nowDocument.type) {
                case 1:
                    Utils.openDocument(this, nowDocument.fileName, false, nowDocument.indexOf);
                    break;
                case 4:
                    Utils.openBookmark(Pte_2017Activity.this, nowDocument, false, nowDocument.indexOf);
                    break;
                case 5:
                    setDisplay(DISPLAY_BOOKMARKS);
                    showBookmark(false);
                    break;
                case 0:
                    Utils.openFindedDocument(Pte_2017Activity.this, nowDocument.fileName,
                            nowDocument.matchPosTextStart, nowDocument.matchPosTextEnd, false, nowDocument.indexOf);
                    break;
                case 3:
                    // показываем progreess для поиска по шаблону
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    SearchTask searchTask = new SearchTask(this, this);
                    searchTask.execute(nowDocument.searchText);
                    break;
                default:
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialogs.onStopDialogs();
    }

    @Override
    public void onResultSearch() {
        // Called by SearchTask after it has filled the results layout. Hides the progress bar
        // shown when the search started and flips to the results view.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        setDisplay(DISPLAY_RESULT);
    }

    /**
     * The animation pair depends on the target index compared with the current one. Going from
     * bookmarks (2) to results (0) uses the go_next pair. Going from results (0) to document (1),
     * or to the view already shown, uses the go_prev pair. nowDisplay is updated afterwards either
     * way.
     */
    void setDisplay(int display_id) {
        ViewFlipper v = (ViewFlipper)findViewById(R.id.flipper);
        if (display_id >= nowDisplay) {
            Animation out = AnimationUtils.loadAnimation(this, R.anim.go_prev_in);
            Animation in = AnimationUtils.loadAnimation(this, R.anim.go_prev_out);
            v.setInAnimation(in);
            v.setOutAnimation(out);
            v.setDisplayedChild(display_id);
        }
        else
        if (display_id < nowDisplay) {
            Animation out = AnimationUtils.loadAnimation(this, R.anim.go_next_out);
            Animation in = AnimationUtils.loadAnimation(this, R.anim.go_next_in);
            v.setInAnimation(in);
            v.setOutAnimation(out);
            v.setDisplayedChild(display_id);
        }
        nowDisplay = display_id;
    }


}
