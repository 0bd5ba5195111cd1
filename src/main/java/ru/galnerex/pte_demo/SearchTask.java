/*
 * Runs a text search over the documents on a background thread and lays out the hits in the
 * activity's results list. The constructor clears the list. doInBackground calls
 * Utils.searchDocument and records the query in nowDocument as type 3, so the activity can rerun
 * it on resume or Back. onPostExecute then builds one row per hit, or a single not-found row, and
 * calls the listener, which switches the screen.
 */
package ru.galnerex.pte_demo;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class SearchTask extends AsyncTask<String, String, Vector<SearchResult>> {

    public interface OnResultSearchTaskListener {
        void onResultSearch();
    }

    private OnResultSearchTaskListener listener;

    private Pte_2017Activity activity;

    public SearchTask(OnResultSearchTaskListener l, Pte_2017Activity activity) {
        listener = l;
        this.activity = activity;
        // стереть результаты для очистки экрана
        ((LinearLayout) this.activity.findViewById(R.id.layout_results)).removeAllViews();
    }

    @Override
    protected Vector<SearchResult> doInBackground(String... strings) {
        Vector<SearchResult> searchResults = Utils.searchDocument(activity, strings[0]);
        // сохранить дополнительные данные для отображения
        Pte_2017Activity.nowDocument.type = 3;
        Pte_2017Activity.nowDocument.searchText = strings[0];

        return searchResults;
    }

    @Override
    protected void onPostExecute(final Vector<SearchResult> results) {
        super.onPostExecute(results);
        // очищаем список результатов
        ((LinearLayout) activity.findViewById(R.id.layout_results)).removeAllViews();
        // реакция при нажатии на результат поиска
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // открываем документ с найденным текстом
                Utils.openFindedDocument(activity, results.get(id).fileName,
                        results.get(id).matchPosTextStart, results.get(id).matchPosTextEnd,
                        true, 0);
            }
        };
        // заполнение результатов
        for (int i = 0; i < results.size(); i++) {
            View searchResultItem = LayoutInflater.from(activity).inflate(R.layout.search_result, null);
            // The row id is the index into results that the click listener uses to pick the hit.
            // Opening passes true for saving and scroll 0. Rows are numbered from 1, so i = 0
            // shows "[1]".
            searchResultItem.setId(i);
            searchResultItem.setOnClickListener(clickListener);
            ((TextView) searchResultItem.findViewById(R.id.result_header)).setTextColor(activity.settings.textColor);
            ((TextView) searchResultItem.findViewById(R.id.result_text)).setTextColor(activity.settings.textColor);
            ((TextView) searchResultItem.findViewById(R.id.result_header)).setText(results.get(i).header);
            ((TextView) searchResultItem.findViewById(R.id.result_text)).setText(results.get(i).textWithMatch);
            ((TextView) searchResultItem.findViewById(R.id.num_result)).setText("["+String.valueOf(i+1)+"]");
            ((LinearLayout) activity.findViewById(R.id.layout_results)).addView(searchResultItem);
            // устанавливаем положение прокрутки на 0 после каждого добавления
            activity.findViewById(R.id.scroll_results).setScrollY(0);
        }
        // если результаты поиска не найдены
        // отображаем только то, что ничего не найдено
        if (results.size() == 0) {
            // An empty result still shows one row, and the listener is called in both cases.
            View searchResultItem = LayoutInflater.from(activity).inflate(R.layout.search_result_not_found, null);
            ((LinearLayout) activity.findViewById(R.id.layout_results)).addView(searchResultItem);
        }
        // сообщаем о завершении поиска
        listener.onResultSearch();
    }
}
