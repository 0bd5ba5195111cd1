package ru.galnerex.pte_demo;

/**
 * One search hit: a snippet, the match bounds in the text, the document header and the file.
 * addMatch overwrites every field.
 */
public class SearchResult {
    // текст с результатами поиска
    public String textWithMatch;
    // начальное и конечное положение найденного фрагмента в тексте
    public int matchPosTextStart, matchPosTextEnd;
    // заголовок документа с найденным текстом
    public String header;
    // имя файла, в котором найден текст
    public String fileName;
    // добавляем все данные в класс результата поиска
    public void addMatch(int matchPosTextStart, int matchPosTextEnd, String textWithMatch,
                         String header, String fileName) {
        this.textWithMatch = textWithMatch;
        this.matchPosTextStart = matchPosTextStart;
        this.matchPosTextEnd = matchPosTextEnd;
        this.header = header;
        this.fileName = fileName;
    }
}
