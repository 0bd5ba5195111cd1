package ru.galnerex.pte_demo;

/**
 * Display options that Utils applies to the WebView of each opened document.
 */
public class Settings {
    public int textSize; // размер текста в документе
    public int textColor; // цвет текста в документе
    public int backgroundColor; // цвет фона документа
    public int navigatorSize;
}
