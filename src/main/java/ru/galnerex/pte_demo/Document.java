package ru.galnerex.pte_demo;

/**
 * State of a page: the current one, a history entry or a bookmark. type uses the codes listed in
 * Pte_2017Activity.
 */
public class Document {
    public int type;
    public String fileName;
    // границы найденного текста в разметке файла
    public int matchPosTextStart, matchPosTextEnd;
    // положение прокрутки документа
    public int indexOf;
    public String searchText;
    public String bookmarkName;
    // идентификатор закладки в базе
    public int id;

    // первый старт приложения
    public Document() {
        type = 2;
    }

    public Document(Document document) {
        type = document.type;
        fileName = document.fileName;
        matchPosTextStart = document.matchPosTextStart;
        matchPosTextEnd = document.matchPosTextEnd;
        indexOf = document.indexOf;
        searchText = document.searchText;
        bookmarkName = document.bookmarkName;
        id = document.id;
    }
}
