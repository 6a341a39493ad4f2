/*
 * Plain holder for a text and a drawable resource id.
 */
package model;

/**
 * A menu or grid entry: its text and the drawable resource shown beside it.
 */
public class LabelIconItem {
    public String label;
    public int icon;
}
