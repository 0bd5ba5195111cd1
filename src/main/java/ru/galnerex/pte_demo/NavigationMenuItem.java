package ru.galnerex.pte_demo;

/**
 * One drawer entry: its title, the file it opens (empty for a header) and its nesting level.
 */
public class NavigationMenuItem {
    public String name;
    public String href;
    public int level;

    public NavigationMenuItem(String name, String href, int level) {
        this.name = name;
        this.href = href;
        this.level = level;
    }
}
